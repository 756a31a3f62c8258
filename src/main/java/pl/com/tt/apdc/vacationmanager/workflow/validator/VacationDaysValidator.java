/*
 * Workflow validator that checks a requested vacation period before a transition. After the
 * license check it finds the vacation kind for the issue type, reads the start and end dates from
 * the configured custom fields, and passes them to UserVacationService.validateVacationPeriod.
 * That call returns null when the period is acceptable, or a message that is thrown as
 * InvalidInputException. Each check can end the call, in this order: license, then vacation kind,
 * then period.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;

public class VacationDaysValidator implements Validator {

    private final ConfigurationService configurationService;
    private final UserVacationService userVacationService;
    private final VacationKindService vacationKindService;
    private final LicenseService licenseService;

    @Autowired
    public VacationDaysValidator(ConfigurationService configurationService,
                                 UserVacationService userVacationService,
                                 VacationKindService vacationKindService,
                                 LicenseService licenseService) {
        this.configurationService = configurationService;
        this.userVacationService = userVacationService;
        this.vacationKindService = vacationKindService;
        this.licenseService = licenseService;
    }

    @Override
    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        // License validity is checked before any issue data is read.
        if (!licenseService.isLicenseValid()) {
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }

        Issue issue = (Issue) transientVars.get("issue");
        VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());

        // A missing vacation kind throws a plain WorkflowException, not the InvalidInputException
        // used for the other failures in this validator.
        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        ApplicationUser user = issue.getReporter();
        LocalDate startDate = getLocalDateFromDateCustomField(configurationService.getCfStartDate(), issue);
        LocalDate endDate = getLocalDateFromDateCustomField(configurationService.getCfEndDate(), issue);
        // The issue is passed along with the dates, so the service can judge the period against
        // that document.
        String validationResult = userVacationService.validateVacationPeriod(user, vacationKind, issue, startDate, endDate);

        // Any non-null result is used directly as the error text, so its wording and language are
        // decided by the service.
        if (validationResult != null) {
            throw new InvalidInputException(validationResult);
        }
    }

    /**
     * Reads the value through issue.getCustomFieldValue and casts it to Timestamp. An empty date
     * field throws NullPointerException, which escapes validate. Only the date part is kept, taken
     * in the JVM's default time zone.
     */
    private LocalDate getLocalDateFromDateCustomField(CustomField dateCf, Issue issue) {
        Timestamp timestamp = (Timestamp) issue.getCustomFieldValue(dateCf);

        return timestamp.toLocalDateTime().toLocalDate();
    }
}
