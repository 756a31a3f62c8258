// Stand-in for the host (Jira): the system avatars; each icon type has one default avatar id.
package com.atlassian.jira.avatar;

import com.atlassian.jira.icon.IconType;

import org.springframework.stereotype.Component;

@Component
public class AvatarManager {
    public Long getDefaultAvatarId(IconType iconType) {
        return iconType.getDefaultAvatarId();
    }
}
