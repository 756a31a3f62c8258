// Stand-in for the host (Jira): a kind of permission holder (group, project role, reporter, ...), known by its key.
package com.atlassian.jira.permission;

public interface PermissionHolderType {
    String getKey();
}
