// Stand-in for the host (Jira): the factory of a workflow validator.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginValidatorFactory extends WorkflowPluginFactory {
}
