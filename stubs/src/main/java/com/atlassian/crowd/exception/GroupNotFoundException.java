// Stand-in for the host (Jira): the group doesn't exist.
package com.atlassian.crowd.exception;

public class GroupNotFoundException extends Exception {
    public GroupNotFoundException(String groupName) {
        super("Group <" + groupName + "> does not exist");
    }
}
