// Stand-in for the host (Jira): a workflow built from a descriptor, before the workflow manager stores it.
package com.atlassian.jira.workflow;

import com.opensymphony.workflow.loader.WorkflowDescriptor;

public class ConfigurableJiraWorkflow implements JiraWorkflow {
    private final String name;
    private WorkflowDescriptor descriptor;

    public ConfigurableJiraWorkflow(String name, WorkflowManager workflowManager) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public WorkflowDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(WorkflowDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
