/*
 * Builds the configuration screens for PostUserpickerSet and turns the submitted form into its
 * saved args. The input and edit screens get the source and destination ids (defaults or saved
 * values) plus a map of selectable ids to labels. The view screen gets readable names instead.
 * getDescriptorParams stores both ids, with "null" for any that is missing.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Component
public class PostUserpickerSetFactory extends PostFunctionFactory implements WorkflowPluginFunctionFactory {
	private final CustomFieldManager customFieldManager;
	private final ConfigurationService configurationService;

	/**
	 * PostUserpickerSet reads the saved args under these same keys, so renaming them here breaks
	 * existing post-functions.
	 */
	public static final String PARAM_SRC_FIELD = "src-field";
	public static final String PARAM_DEST_FIELD = "dest-field";
	/**
	 * Means "no field": PostUserpickerSet then reads no user from the source and sets nothing on
	 * the destination.
	 */
	private static final String DEFAULT_VALUE = "null";

	@Autowired
	public PostUserpickerSetFactory(@ComponentImport CustomFieldManager customFieldManager,
									ConfigurationService configurationService) {
		this.customFieldManager = customFieldManager;
		this.configurationService = configurationService;
	}


	@Override
	protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {
		// Must run before getParameter, which reads the saved args of the descriptor set here.
		this.setDescriptor(descriptor);
		velocityParams.put(PARAM_SRC_FIELD, getParameter(PARAM_SRC_FIELD, DEFAULT_VALUE));
		velocityParams.put(PARAM_DEST_FIELD, getParameter(PARAM_DEST_FIELD, DEFAULT_VALUE));
		velocityParams.put("values", getFields());
	}

	@Override
	protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {
		// A newly added post-function starts with neither field chosen.
		velocityParams.put(PARAM_SRC_FIELD, DEFAULT_VALUE);
		velocityParams.put(PARAM_DEST_FIELD, DEFAULT_VALUE);
		velocityParams.put("values", getFields());
	}

	@Override
	protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {
		this.setDescriptor(descriptor);
		velocityParams.put(PARAM_SRC_FIELD, getFieldNameFromId(getParameter(PARAM_SRC_FIELD, DEFAULT_VALUE)));
		velocityParams.put(PARAM_DEST_FIELD, getFieldNameFromId(getParameter(PARAM_DEST_FIELD, DEFAULT_VALUE)));
	}

	/**
	 * Receives the submitted form values; each field missing from them is saved as "null".
	 */
	public Map<String, ?> getDescriptorParams(Map<String, Object> conditionParams) {
		Map<String, String> params = new HashMap<>();
		params.put(PARAM_SRC_FIELD, getDescriptorParam(conditionParams, PARAM_SRC_FIELD, DEFAULT_VALUE));
		params.put(PARAM_DEST_FIELD, getDescriptorParam(conditionParams, PARAM_DEST_FIELD, DEFAULT_VALUE));
		return params;
	}

	/**
	 * Maps a saved id to its label on the view screen, e.g. "assignee" gives "Assignee". Returns
	 * null for an id that names no custom field.
	 */
	private String getFieldNameFromId(String id) {
		switch (id) {
			case "null":
				return "None";
			case "reporter":
				return "Reporter";
			case "assignee":
				return "Assignee";
			case "vm_default":
				// The label uses the configured supervisor field's current name, so it follows
				// configuration changes.
				return "Default (" + configurationService.getCfSupervisor().getName() + ")";
			default:
				CustomField customField = customFieldManager.getCustomFieldObject(id);
				if (customField != null) {
					return customField.getName();
				} else {
					return null;
				}
		}

	}

	/**
	 * Builds the dropdown choices as id to label in a HashMap, so their order is not kept. Custom
	 * fields are listed only when their type key contains "userpicker", which matches the
	 * single-user cast PostUserpickerSet makes when reading. They are keyed by full id such as
	 * "customfield_10100", the form its default branch expects.
	 */
	private Map<String, String> getFields() {
		Map<String, String> fields = new HashMap<>();
		fields.put("null", "-Clear field-");
		fields.put("vm_default", "Default (" + configurationService.getCfSupervisor().getName() + ")");
		fields.put("reporter", "Reporter");
		fields.put("assignee", "Assignee");
		List<CustomField> customFields = customFieldManager.getCustomFieldObjects();
		for (CustomField customField : customFields) {
			if (customField.getCustomFieldType().getKey().contains("userpicker")) {
				fields.put(customField.getId(), customField.getName());
			}
		}
		return fields;
	}
}
