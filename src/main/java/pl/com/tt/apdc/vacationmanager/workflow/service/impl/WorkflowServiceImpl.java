/*
 * Keeps a vacation-request issue's derived data in step during workflow steps: it rebuilds the
 * summary from a configured template, stores a computed day count in a hidden custom field, and
 * deletes an issue as the logged-in user. Both update methods first look up the vacation kind for
 * the issue type and throw WorkflowException when there is none. They then read the start and end
 * dates through the shared Timestamp helper and get the day count from UserVacationDaysService.
 * The class holds no mutable state beyond its injected services.
 */
package pl.com.tt.apdc.vacationmanager.workflow.service.impl;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.UpdateIssueRequest;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.workflow.service.WorkflowService;

@ExportAsDevService(WorkflowService.class)
@Component
public class WorkflowServiceImpl implements WorkflowService {
    /**
     * The logger is named after the WorkflowService interface, not this class, so its output
     * appears under that category.
     */
    private static final Logger LOG = LoggerFactory.getLogger(WorkflowService.class.getName());

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final IssueManager issueManager;
    private final CustomFieldManager customFieldManager;
    private final ConfigurationService configurationService;
    private final VacationKindService vacationKindService;
    private final UserVacationDaysService userVacationDaysService;
    private final IssueService issueService;
    private final FieldLayoutManager fieldLayoutManager;


    @Autowired
    public WorkflowServiceImpl(@ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                               @ComponentImport IssueManager issueManager,
                               @ComponentImport CustomFieldManager customFieldManager,
                               @ComponentImport IssueService issueService,
                               @ComponentImport FieldLayoutManager fieldLayoutManager,
                               ConfigurationService configurationService,
                               VacationKindService vacationKindService,
                               UserVacationDaysService userVacationDaysService) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueManager = issueManager;
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
        this.vacationKindService = vacationKindService;
        this.userVacationDaysService = userVacationDaysService;
        this.issueService = issueService;
        this.fieldLayoutManager = fieldLayoutManager;
    }

    @Override
    public void updateSummary(MutableIssue issue) {
        // The template holds placeholders in the form ${name}, for example ${reporter} or
        // ${vacationDays}, which the loop below replaces.
        String newSummary = configurationService.getAutomaticSummaryText();
        VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());

        // This check sits outside the try block, so a missing vacation kind aborts the call
        // instead of being logged.
        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        HashMap<String, String> vars = new HashMap<>();

        // Values are added in order, and the first failure skips all later ones. For example, if
        // the supervisor field is empty, the cast value is null and getDisplayName throws. The
        // error is logged and only ${reporter} gets replaced, while ${startDate} and the rest stay
        // in the summary as literal text.
        try {
            vars.put("reporter", issue.getReporter().getDisplayName());
            vars.put("supervisor", ((ApplicationUser) issue.getCustomFieldValue(configurationService.getCfSupervisor())).getDisplayName());
            LocalDate startLocalDate = getLocalDateFromDateCustomField(configurationService.getCfStartDate(), issue);
            vars.put("startDate", startLocalDate.toString());
            LocalDate endLocalDate = getLocalDateFromDateCustomField(configurationService.getCfEndDate(), issue);
            vars.put("endDate", endLocalDate.toString());
            vars.put("vacationType", issue.getIssueType().getNameTranslation());
            Object details = issue.getCustomFieldValue(configurationService.getCfComment());
            // An empty comment field becomes an empty string, so ${details} disappears instead of
            // showing null.
            vars.put("details", details == null ? "" : (String)details);
            // The day count needs both dates read above, so it is computed last.
            Integer days = userVacationDaysService.getVacationDaysCount(issue.getReporter(), vacationKind, startLocalDate, endLocalDate);
            vars.put("vacationDays", days.toString());
        } catch (Exception ex) {
            LOG.error("Cannot set variables in summary for issue " + issue.getKey(), ex);
        }

        for (Map.Entry<String, String> entry : vars.entrySet()) {
            // String.replace swaps every occurrence of the placeholder. Placeholders with no entry
            // in vars are left unchanged.
            newSummary = newSummary.replace("${" + entry.getKey() + "}", entry.getValue());
        }

        // Caps the summary at 255 characters. A 300-character result keeps its first 255, and
        // shorter text is kept whole.
        newSummary = newSummary.substring(0, newSummary.length() > 255 ? 255 : newSummary.length());

        issue.setSummary(newSummary);

        // The summary change is saved without notification mail, as the current user.
        UpdateIssueRequest updateRequest = UpdateIssueRequest.builder().sendMail(false).build();
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        issueManager.updateIssue(user, issue, updateRequest);
    }

    @Override
    public void updateCalculatedVacationDays(Issue issue) {
        // Fields are resolved by configured id here, while updateSummary takes CustomField objects
        // straight from the configuration.
        CustomField startDateCf = customFieldManager.getCustomFieldObject(configurationService.getCfStartDateId());
        CustomField endDateCf = customFieldManager.getCustomFieldObject(configurationService.getCfEndDateId());
        CustomField hiddenUsedVacationDaysCf = customFieldManager.getCustomFieldObject(configurationService.getCfUsedVacationDaysId());
        ApplicationUser user = issue.getReporter();
        VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());

        // The vacation kind is checked before the three fields, so a missing kind throws even when
        // the fields are also unconfigured. Each missing field only logs and returns, and nothing
        // is written.
        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        if (startDateCf == null) {
            LOG.error("Start Date custom field is not configured.");
            return;
        }

        if (endDateCf == null) {
            LOG.error("End Date custom field is not configured.");
            return;
        }

        if (hiddenUsedVacationDaysCf == null) {
            LOG.error("Hidden custom field for calculated vacation days is not configured.");
            return;
        }

        LocalDate startDate = getLocalDateFromDateCustomField(startDateCf, issue);
        LocalDate endDate = getLocalDateFromDateCustomField(endDateCf, issue);

        // The service's result is unboxed into a long for the conversion below.
        long days = userVacationDaysService.getVacationDaysCount(user, vacationKind, startDate, endDate);

        // The count is stored as a Double built from its string form, so 5 becomes "5" and then
        // 5.0. The field's current value is passed as the old value of the change.
        ModifiedValue mVal = new ModifiedValue(issue.getCustomFieldValue(hiddenUsedVacationDaysCf), new Double(String.valueOf(days)));
        FieldLayoutItem fieldLayoutItem = fieldLayoutManager.getFieldLayout(issue).getFieldLayoutItem(hiddenUsedVacationDaysCf);
        // Writes through the custom field itself rather than through issueManager.updateIssue as
        // updateSummary does. The change holder is created here and not read afterwards.
        hiddenUsedVacationDaysCf.updateValue(fieldLayoutItem, issue, mVal, new DefaultIssueChangeHolder());
    }

    @Override
    public void deleteIssue(Issue issue) {
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        IssueService.DeleteValidationResult deleteValidationResult = issueService.validateDelete(user, issue.getId());
        // When validation fails, the method returns silently with nothing logged and the issue
        // kept. Errors from the delete itself are logged one message per line.
        if (deleteValidationResult.isValid()) {
            ErrorCollection deleteErrors = issueService.delete(user, deleteValidationResult);
            if (deleteErrors.hasAnyErrors()) {
                LOG.error("Delete issue error: ");
                for (String error : deleteErrors.getErrorMessages()) {
                    LOG.error(error);
                }
            }
        }
    }

    /**
     * The field value must be a Timestamp. A null value throws NullPointerException, which
     * updateSummary catches and logs but updateCalculatedVacationDays lets propagate. Only the
     * date part of the timestamp is kept, taken in the JVM's default time zone.
     */
    private LocalDate getLocalDateFromDateCustomField(CustomField dateCf, Issue issue) {
        Timestamp timestamp = (Timestamp) dateCf.getValue(issue);

        return timestamp.toLocalDateTime().toLocalDate();
    }
}
