// Stand-in for the host (Jira): a permission scheme to create: name, description, grants.
package com.atlassian.jira.permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionSchemeInput {
    private final String name;
    private final String description;
    private final List<PermissionGrantInput> permissions;

    private PermissionSchemeInput(String name, String description, List<PermissionGrantInput> permissions) {
        this.name = name;
        this.description = description;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Jira returns an immutable list; this stub's list, copied in build, stays mutable.
     */
    public List<PermissionGrantInput> getPermissions() {
        return permissions;
    }

    public static class Builder {
        private final String name;
        private final List<PermissionGrantInput> permissions = new ArrayList<>();
        private String description;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder addPermissions(Iterable<PermissionGrantInput> grants) {
            grants.forEach(permissions::add);
            return this;
        }

        public PermissionSchemeInput build() {
            return new PermissionSchemeInput(name, description, new ArrayList<>(permissions));
        }
    }
}
