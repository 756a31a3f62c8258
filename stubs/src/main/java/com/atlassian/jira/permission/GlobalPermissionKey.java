// Stand-in for the host (Jira): a global permission; SYSTEM_ADMIN belongs to the members of jira-administrators.
package com.atlassian.jira.permission;

public class GlobalPermissionKey {
    public static final GlobalPermissionKey SYSTEM_ADMIN = new GlobalPermissionKey("jira-administrators");

    private final String group;

    private GlobalPermissionKey(String group) {
        this.group = group;
    }

    /** The group whose members hold this permission. */
    public String getGroup() {
        return group;
    }
}
