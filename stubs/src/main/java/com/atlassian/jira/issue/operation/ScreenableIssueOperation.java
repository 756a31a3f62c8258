// Stand-in for the host (Jira): an issue operation a screen can be shown for.
package com.atlassian.jira.issue.operation;

public class ScreenableIssueOperation {
    private final String name;

    ScreenableIssueOperation(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
