// Stand-in for the host (Jira): the host's own kinds of permission holder.
package com.atlassian.jira.permission;

public enum JiraPermissionHolderType implements PermissionHolderType {
    PROJECT_ROLE("projectrole"),
    GROUP("group"),
    ANYONE("anyone"),
    REPORTER("reporter"),
    ASSIGNEE("assignee");

    private final String key;

    JiraPermissionHolderType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
