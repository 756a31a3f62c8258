// Stand-in for the host (Jira): the key of a project type, such as "business".
package com.atlassian.jira.project.type;

public class ProjectTypeKey {
    private final String key;

    public ProjectTypeKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
