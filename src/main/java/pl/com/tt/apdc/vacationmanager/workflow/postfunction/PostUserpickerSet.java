/*
 * Copies a user from one user field of the issue to another when a workflow transition runs.
 * execute reads the source and destination ids that PostUserpickerSetFactory saved in the args
 * map. It resolves the source user through getFieldValueFromId and writes that user to the
 * destination. Both sides accept "reporter", "assignee", "vm_default" and "null" as well as custom
 * field ids.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Component
public class PostUserpickerSet extends AbstractJiraFunctionProvider {

	/**
	 * Resolves custom field ids both when reading the source user and when writing the
	 * destination.
	 */
	private CustomFieldManager customFieldManager;
	private ConfigurationService configurationService;

	@Autowired
	public PostUserpickerSet(@ComponentImport CustomFieldManager customFieldManager,
							 ConfigurationService configurationService) {
		this.customFieldManager = customFieldManager;
		this.configurationService = configurationService;
	}

	@Override
	public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		MutableIssue issue = getIssue(transientVars);
		// Both ids come from the params the factory saves, where a field left unchosen is stored
		// as the string "null".
		String srcField = (String) args.get(PostUserpickerSetFactory.PARAM_SRC_FIELD);
		String destField = (String) args.get(PostUserpickerSetFactory.PARAM_DEST_FIELD);

		// For the source id "null", user ends up null on either path, because getFieldValueFromId
		// also returns null for that id. A real destination is then cleared.
		ApplicationUser user = null;
		if (srcField != "null") {
			user = getFieldValueFromId(srcField, issue);
		}

		// "reporter" and "assignee" are system fields, "vm_default" is the configured supervisor
		// field and "null" names no field, so nothing is set; any other id is treated as a custom
		// field id, and an unknown id aborts the transition with a WorkflowException.
		switch (destField) {
			case "null":
				break;
			case "vm_default":
				// The supervisor field object comes straight from the plugin configuration, with
				// no lookup by id.
				issue.setCustomFieldValue(configurationService.getCfSupervisor(), user);
				break;
			case "reporter":
				issue.setReporter(user);
				break;
			case "assignee":
				issue.setAssignee(user);
				break;
			default:
				// Here destField must be a full custom field id such as "customfield_10100", which
				// is the form the factory's choice list offers.
				CustomField customField = customFieldManager.getCustomFieldObject(destField);
				if (customField != null) {
					issue.setCustomFieldValue(customField, user);
				} else {
					throw new WorkflowException("PostUserpickerSet Exception, cannot find field: " + destField);
				}
				break;
		}
	}

	/**
	 * Turns a source id into a user. Reporter and assignee are read directly from the issue, and
	 * other ids are read through a user picker custom field. Returns null for "null" or for an id
	 * that names no custom field.
	 */
	protected ApplicationUser getFieldValueFromId(String id, Issue issue) {
		switch (id) {
			case "null":
				return null;
			case "reporter":
				return issue.getReporterUser();
			case "assignee":
				return issue.getAssigneeUser();
			case "vm_default": {
				// getCfSupervisorId gives a bare number, e.g. 10100, which the lookup below turns
				// into "customfield_10100".
				return getApplicationUserFromUserPickerField(String.valueOf(configurationService.getCfSupervisorId()), issue);
			}
			default:
				// stored ids already carry the "customfield_" prefix, which the lookup adds again
				return getApplicationUserFromUserPickerField(id.replace("customfield_", ""), issue);
		}
	}

	/**
	 * Adds the "customfield_" prefix to a numeric id and casts the field value to a single user.
	 * Returns null when no field has that id.
	 */
	public ApplicationUser getApplicationUserFromUserPickerField(String fieldId, Issue issue) {
		CustomField customField = customFieldManager.getCustomFieldObject("customfield_" + fieldId);
		if (customField != null) {
			return (ApplicationUser) issue.getCustomFieldValue(customField);
		}
		return null;
	}
}
