// Stand-in for the host (Jira): project permissions, computed from the grants of the permission scheme assigned to the project.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.JiraPermissionHolderType;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import org.springframework.stereotype.Component;

@Component
public class PermissionManager {
    private final PermissionSchemeManager permissionSchemeManager;
    private final GroupManager groupManager;

    public PermissionManager(PermissionSchemeManager permissionSchemeManager, GroupManager groupManager) {
        this.permissionSchemeManager = permissionSchemeManager;
        this.groupManager = groupManager;
    }

    /** False without a project, a user or a scheme; otherwise whether any grant of the permission holds for the user. */
    public boolean hasPermission(ProjectPermissionKey permission, Project project, ApplicationUser user) {
        Scheme scheme = project == null || user == null ? null
                : permissionSchemeManager.getSchemeObject(permissionSchemeManager.getSchemeIdFor(project));
        return scheme != null && scheme.getEntities().stream()
                .anyMatch(grant -> permission.equals(grant.getEntityTypeId()) && holds(grant, project, user));
    }

    /**
     * Anyone and an application role (any logged-in user) hold for everybody, a group for its members, a project role
     * for the project lead; reporter and assignee hold for nobody without an issue.
     */
    private boolean holds(SchemeEntity grant, Project project, ApplicationUser user) {
        String type = grant.getType();
        return type.equals(JiraPermissionHolderType.ANYONE.getKey()) || type.equals("applicationRole")
                || type.equals(JiraPermissionHolderType.GROUP.getKey()) && groupManager.getGroupNamesForUser(user).contains(grant.getParameter())
                || type.equals(JiraPermissionHolderType.PROJECT_ROLE.getKey()) && user.equals(project.getLead());
    }
}
