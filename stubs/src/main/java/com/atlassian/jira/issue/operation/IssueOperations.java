// Stand-in for the host (Jira): the issue operations that have screens.
package com.atlassian.jira.issue.operation;

public class IssueOperations {
    public static final ScreenableIssueOperation CREATE_ISSUE_OPERATION = new ScreenableIssueOperation("Create Issue");
    public static final ScreenableIssueOperation EDIT_ISSUE_OPERATION = new ScreenableIssueOperation("Edit Issue");
    public static final ScreenableIssueOperation VIEW_ISSUE_OPERATION = new ScreenableIssueOperation("View Issue");
}
