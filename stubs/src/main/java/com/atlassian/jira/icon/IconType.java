// Stand-in for the host (Jira): a kind of icon, with its default avatar id.
package com.atlassian.jira.icon;

public class IconType {
    public static final IconType ISSUE_TYPE_ICON_TYPE = new IconType(10300L);

    private final Long defaultAvatarId;

    private IconType(Long defaultAvatarId) {
        this.defaultAvatarId = defaultAvatarId;
    }

    public Long getDefaultAvatarId() {
        return defaultAvatarId;
    }
}
