// Stand-in for the host (Jira): an issue resolution: id and name.
package com.atlassian.jira.issue.resolution;

public class Resolution {
    private final String id;
    private final String name;
    private final String description;

    public Resolution(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
