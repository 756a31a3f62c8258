/*
 * Workflow validator that lets a transition proceed only when the plugin license is valid and the
 * issue's reporter belongs to the configured users group. Either failure throws
 * InvalidInputException, which stops the transition. The license check runs first, so with an
 * invalid license the reporter is never examined. Its dependencies are injected through the
 * constructor and hold no per-call state.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.groups.GroupManager;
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

public class ReporterValidator implements Validator {

    private final ConfigurationService configurationService;
    private final GroupManager groupManager;
    private final I18nHelper i18nHelper;
    private final LicenseService licenseService;

    @Autowired
    public ReporterValidator(ConfigurationService configurationService,
                                 LicenseService licenseService,
                                 @ComponentImport GroupManager groupManager,
                                 @ComponentImport I18nHelper i18nHelper) {
        this.configurationService = configurationService;
        this.i18nHelper = i18nHelper;
        this.licenseService = licenseService;
        this.groupManager = groupManager;
    }

    @Override
    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        // The license message is a fixed English string, unlike the group message below, which
        // comes from I18nHelper.
        if (!licenseService.isLicenseValid()) {
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }

        // The issue being transitioned is read from the transient vars under the key "issue".
        Issue issue = (Issue) transientVars.get("issue");

        // Membership is tested against the group named by configuration. A reporter outside it,
        // such as a user only in another group, is rejected with a localized message.
        if (!groupManager.isUserInGroup(issue.getReporter(), configurationService.getGroupUsers())) {
            throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.reporter.not.in.user.group"));
        }
    }
}
