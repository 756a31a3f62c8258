/*
 * Workflow validator that stops a transition when the plugin license is invalid or when the
 * issue's reporter is also named as its supervisor. The supervisor is read from the custom field
 * held in ConfigurationService, and the two users are compared with equals. Both failures throw
 * InvalidInputException. The license check comes first, so an invalid license blocks the
 * transition before any issue data is read.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;

public class SupervisorValidator implements Validator {

    private final ConfigurationService configurationService;
    private final I18nHelper i18nHelper;
    private final LicenseService licenseService;

    @Autowired
    public SupervisorValidator(ConfigurationService configurationService,
                               LicenseService licenseService,
                               @ComponentImport I18nHelper i18nHelper) {
        this.configurationService = configurationService;
        this.i18nHelper = i18nHelper;
        this.licenseService = licenseService;
    }

    @Override
    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        if (!licenseService.isLicenseValid()) {
            // The message is a fixed English string, while the self-assignment message below is
            // localized.
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }

        Issue issue = (Issue) transientVars.get("issue");
        CustomField supervisorCf = configurationService.getCfSupervisor();
        // The field value is cast to ApplicationUser, so the configured supervisor field must hold
        // a user.
        ApplicationUser supervisor = (ApplicationUser) issue.getCustomFieldValue(supervisorCf);

        // Equality is checked on the reporter, so an empty supervisor field compares as not equal
        // and the transition passes. Only a supervisor equal to the reporter is rejected.
        if (issue.getReporter().equals(supervisor)) {
            throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.add.document.assign.to.myself"));
        }
    }
}
