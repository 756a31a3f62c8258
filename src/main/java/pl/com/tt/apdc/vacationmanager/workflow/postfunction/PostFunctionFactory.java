package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.Map;

/**
 * Base of the post function factories: reads the arguments stored in the function's descriptor and
 * the values submitted by its form.
 */
public abstract class PostFunctionFactory extends AbstractWorkflowPluginFactory {

    private AbstractDescriptor descriptor;

    public void setDescriptor(AbstractDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * The stored argument, or the default when it is missing or blank.
     */
    protected String getParameter(String paramKey, String defaultValue) {
        if (!(descriptor instanceof FunctionDescriptor)) {
            throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
        }
        String value = (String) ((FunctionDescriptor) descriptor).getArgs().get(paramKey);
        return value != null && value.trim().length() > 0 ? value : defaultValue;
    }

    /**
     * The single submitted form value, or the default when the form omits it.
     */
    protected String getDescriptorParam(Map<String, Object> formParams, String paramKey, String defaultValue) {
        return formParams.containsKey(paramKey) ? extractSingleParam(formParams, paramKey) : defaultValue;
    }
}
