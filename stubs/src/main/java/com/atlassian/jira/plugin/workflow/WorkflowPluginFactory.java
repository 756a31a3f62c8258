// Stand-in for the host (Jira): the factory of a workflow module: the velocity context of its views and the arguments stored from its form.
package com.atlassian.jira.plugin.workflow;

import java.util.Map;

public interface WorkflowPluginFactory {
    Map<String, ?> getDescriptorParams(Map<String, Object> formParams);
}
