// Stand-in for the host (Jira): a grant of a project permission to a holder, before it is stored in a scheme.
package com.atlassian.jira.permission;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

public class PermissionGrantInput {
    private final PermissionHolder holder;
    private final ProjectPermissionKey permission;

    private PermissionGrantInput(PermissionHolder holder, ProjectPermissionKey permission) {
        this.holder = holder;
        this.permission = permission;
    }

    public static PermissionGrantInput newGrant(PermissionHolder holder, ProjectPermissionKey permission) {
        return new PermissionGrantInput(holder, permission);
    }

    public PermissionHolder getHolder() {
        return holder;
    }

    public ProjectPermissionKey getPermission() {
        return permission;
    }
}
