// Stand-in for the host (Jira): user administration: removing a user from a group.
package com.atlassian.jira.user.util;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.exception.PermissionException;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;

import org.springframework.stereotype.Component;

@Component
public class UserUtil {
    private final GroupManager groupManager;

    public UserUtil(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    public void removeUserFromGroup(Group group, ApplicationUser user) throws PermissionException, RemoveException {
        if (!groupManager.removeUserFromGroup(group, user)) {
            throw new RemoveException("User " + user + " is not in group " + (group == null ? null : group.getName()));
        }
    }
}
