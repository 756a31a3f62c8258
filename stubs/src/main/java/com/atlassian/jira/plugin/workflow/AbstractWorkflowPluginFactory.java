// Stand-in for the host (Jira): the base of workflow module factories: fills the velocity context for the input, edit and view resources.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Map;

public abstract class AbstractWorkflowPluginFactory implements WorkflowPluginFactory {

    /** The velocity context for a resource ("input-parameters", "edit-parameters" or "view"). */
    public Map<String, Object> getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        Map<String, Object> params = new java.util.HashMap<>();
        if ("input-parameters".equals(resourceName)) {
            getVelocityParamsForInput(params);
        } else if ("edit-parameters".equals(resourceName)) {
            getVelocityParamsForEdit(params, descriptor);
        } else {
            getVelocityParamsForView(params, descriptor);
        }
        return params;
    }

    protected abstract void getVelocityParamsForInput(Map<String, Object> velocityParams);

    protected abstract void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    /** The first value of a form parameter, which arrives as a String[]. */
    protected String extractSingleParam(Map<String, Object> params, String name) {
        Object value = params.get(name);
        if (value instanceof String[]) {
            return ((String[]) value)[0];
        }
        if (value == null) {
            throw new IllegalArgumentException("Cannot find expected parameter '" + name + "'");
        }
        return value.toString();
    }
}
