// Stand-in for the host (Jira): an issue status: id, name, category; equal by id.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.status.category.StatusCategory;

/**
 * Jira's Status is an interface; this stub is a plain class.
 */
public class Status {
    private final String id;
    private final String name;
    private final StatusCategory statusCategory;

    public Status(String id, String name, StatusCategory statusCategory) {
        this.id = id;
        this.name = name;
        this.statusCategory = statusCategory;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public StatusCategory getStatusCategory() {
        return statusCategory;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Status && id.equals(((Status) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
