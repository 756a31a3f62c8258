/*
 * Supplies Jira's workflow editor with the parameters for the vacation-days validator. Only the
 * view screen receives data: the display names of the configured start and end date fields, put
 * under the two keys below. Input and edit add nothing, and no descriptor arguments are saved. The
 * validator therefore reads its fields from ConfigurationService each time it runs.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

public class VacationDaysValidatorFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {

    private final ConfigurationService configurationService;
    /**
     * These two keys are the names the view template uses to look up the field names.
     */
    private final String startDateField = "start-date-field";
    private final String endDateField = "end-date-field";

    @Autowired
    public VacationDaysValidatorFactory(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
        // The names come from the current configuration at display time, so changing the
        // configured fields changes what the view shows.
        velocityParams.put(startDateField, configurationService.getCfStartDate().getFieldName());
        velocityParams.put(endDateField, configurationService.getCfEndDate().getFieldName());
    }

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {
    }

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor ad) {
    }

    /**
     * The empty map means the workflow stores no arguments for this validator.
     */
    @Override
    public Map<String, ?> getDescriptorParams(Map<String, Object> map) {
        return new HashMap<>();
    }
}
