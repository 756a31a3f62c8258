/*
 * Checks that the ids held in the shared ConfigurationService, and the issue type of every
 * vacation kind, still point at existing Jira objects. Each method builds a new list of localized
 * messages, one per missing object, in the order checked; an empty collection means nothing is
 * missing. The checks read whatever state ConfigurationService holds when called, so before init
 * every custom field is reported.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmCustomField;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;

@Component
public class ConfigurationValidationService {
	private final I18nHelper i18nHelper;
	private final IssueTypeManager issueTypeManager;
	private final ConfigurationService configurationService;
	private final VacationKindService vacationKindService;

	@Autowired
	public ConfigurationValidationService(@ComponentImport I18nHelper i18nHelper,
	                                      @ComponentImport IssueTypeManager issueTypeManager,
	                                      ConfigurationService configurationService,
	                                      VacationKindService vacationKindService) {
		this.i18nHelper = i18nHelper;
		this.issueTypeManager = issueTypeManager;
		this.configurationService = configurationService;
		this.vacationKindService = vacationKindService;
	}

	public Collection<String> getProjectConfigurationErrors() {
		Collection<String> errors = new LinkedList<>();
		// Adds at most one message, with the stored projectId as its argument.
		if (configurationService.getProject() == null) {
			errors.add(i18nHelper.getText("vacationmanager.action.error.project.not.exists", configurationService.getProjectId()));
		}
		return errors;
	}

	public Collection<String> getIssueTypesConfigurationErrors() {
		Collection<String> errors = new LinkedList<>();
		for (VacationKindModel vacationKind : vacationKindService.getAll()) {
			// Adds one message per vacation kind whose issue type id no longer resolves, naming
			// the kind and the id; when there are no kinds, the list stays empty.
			if (issueTypeManager.getIssueType(vacationKind.getIssueTypeId()) == null) {
				errors.add(i18nHelper.getText("vacationmanager.action.error.issue.type.not.exists", vacationKind.getName(), vacationKind.getIssueTypeId()));
			}
		}
		return errors;
	}

	public Collection<String> getFieldsConfigurationErrors() {
		Collection<String> errors = new LinkedList<>();
		for (VmCustomField field : VmCustomField.values()) {
			// A null here covers both an unset id and any id for which CustomFieldManager returns
			// null; an unset id is printed as the text null, so both cases still give one message
			// naming the field.
			if (configurationService.getCustomField(field) == null) {
				String name = i18nHelper.getText(field.getI18nKey());
				Long longId = configurationService.getCustomFieldId(field);
				String id = longId == null ? "null" : longId.toString();
				errors.add(i18nHelper.getText("vacationmanager.action.error.cf.not.exists", name, id));
			}
		}
		return errors;
	}
}
