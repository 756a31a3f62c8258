// Stand-in for the host (Jira): a workflow, known by its name, with its osworkflow descriptor.
package com.atlassian.jira.workflow;

import com.opensymphony.workflow.loader.WorkflowDescriptor;

public interface JiraWorkflow {
    String getName();

    WorkflowDescriptor getDescriptor();
}
