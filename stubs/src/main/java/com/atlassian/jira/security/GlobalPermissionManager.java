// Stand-in for the host (Jira): global permissions, held through group membership.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;

import org.springframework.stereotype.Component;

@Component
public class GlobalPermissionManager {
    private final GroupManager groupManager;

    public GlobalPermissionManager(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    /**
     * Held only through one fixed group per key, unlike Jira's configurable grants.
     */
    public boolean hasPermission(GlobalPermissionKey key, ApplicationUser user) {
        return user != null && groupManager.isUserInGroup(user, groupManager.getGroup(key.getGroup()));
    }
}
