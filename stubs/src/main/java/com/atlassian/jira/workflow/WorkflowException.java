// Stand-in for the host (Jira): a workflow failure; unchecked, as in Jira.
package com.atlassian.jira.workflow;

public class WorkflowException extends RuntimeException {
    public WorkflowException(String message) {
        super(message);
    }
}
