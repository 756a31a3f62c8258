// Stand-in for the host (Jira): a permission scheme as the service hands it out; its grants are the entities of the stored scheme.
package com.atlassian.jira.permission;

public class PermissionScheme {
    private final Long id;

    public PermissionScheme(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
