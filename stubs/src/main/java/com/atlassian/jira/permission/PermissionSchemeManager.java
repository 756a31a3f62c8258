// Stand-in for the host (Jira): the permission schemes (each grant an entity: holder type key, parameter, permission key), assigned to projects.
package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.AbstractSchemeManager;

import org.springframework.stereotype.Component;

@Component
public class PermissionSchemeManager extends AbstractSchemeManager {
    public PermissionSchemeManager() {
        super("PermissionScheme");
    }
}
