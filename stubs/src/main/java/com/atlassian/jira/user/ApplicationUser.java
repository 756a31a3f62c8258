// Stand-in for the host (Jira): a user, known by id, key (its lower-case name) and name.
package com.atlassian.jira.user;

import java.util.Objects;

public class ApplicationUser {
    private final Long id;
    private final String name;
    private final String displayName;

    public ApplicationUser(Long id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    public Long getId() {
        return id;
    }

    /**
     * The key is always the lower-cased name here, whereas Jira's key can differ from the name, as
     * after a rename.
     */
    public String getKey() {
        return name.toLowerCase();
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationUser && Objects.equals(getKey(), ((ApplicationUser) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
