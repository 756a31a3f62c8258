/*
 * A text custom field type whose view is built from velocity parameters rather than a stored
 * value. The parameters from the parent are cleared and refilled with the days this issue uses,
 * the configured field ids, and a balance for the issue's vacation kind: entitled, carried-over,
 * used and reserved days over a period derived from the kind's type. The work is split into two
 * try blocks. A failure in the first leaves daysUsedByThisIssue absent. A failure in the second is
 * logged and the map is returned with whatever was put before the exception.
 */
package pl.com.tt.apdc.vacationmanager.customfield;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * Custom field type presenting vacation days of the issue's vacation kind and period.
 */
@Scanned
public class VacationDaysCF extends GenericTextCFType {

    /**
     * Shared by all instances and used only to produce the chartId parameter.
     */
    private static Random rand = new Random();

    private final Logger logger = LoggerFactory.getLogger(VacationDaysCF.class);
    private final VacationKindService vacationKindService;
    private final ConfigurationService configurationService;
    private final UserVacationService userVacationService;

    private final UserVacationDaysService userVacationDaysService;

    @Autowired
    public VacationDaysCF(
            @ComponentImport CustomFieldValuePersister customFieldValuePersister,
            @ComponentImport GenericConfigManager genericConfigManager,
            VacationKindService vacationKindService, ConfigurationService configurationService,
            UserVacationService userVacationService,
            UserVacationDaysService userVacationDaysService,
            @ComponentImport TextFieldCharacterLengthValidator textFieldCharacterLengthValidator,
            @ComponentImport JiraAuthenticationContext jiraAuthenticationContext
    ) {
        super(customFieldValuePersister, genericConfigManager, textFieldCharacterLengthValidator, jiraAuthenticationContext);
        this.vacationKindService = vacationKindService;
        this.configurationService = configurationService;
        this.userVacationService = userVacationService;
        this.userVacationDaysService = userVacationDaysService;
    }

    @Override
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        Map<String, Object> velocityParams = super.getVelocityParameters(issue, field, fieldLayoutItem);
        // Removes everything the parent class put in, so the template sees only the keys added
        // below.
        velocityParams.clear();

        try {
            // The used-days field value is cast to Double; when it is unset the template gets the
            // integer 0 instead.
            Double daysUsedByThisIssue = ((Double) issue.getCustomFieldValue(configurationService.getCfUsedVacationDays()));
            if (daysUsedByThisIssue != null) {
                velocityParams.put("daysUsedByThisIssue", daysUsedByThisIssue);
            }
            else {
                velocityParams.put("daysUsedByThisIssue", 0);
            }
        }
        catch (Exception ex) {
            logger.error("Cannot get days used velocity parameter for custom field", ex);
        }

        velocityParams.put("autoSummary", configurationService.isAutomaticSummary());
        velocityParams.put("startDateCfId", configurationService.getCfStartDateId());
        velocityParams.put("endDateCfId", configurationService.getCfEndDateId());
        velocityParams.put("chartCfId", configurationService.getCfChartId());
        velocityParams.put("supervisorCfId", configurationService.getCfSupervisorId());
        try {
            ApplicationUser user = issue.getReporter();
            if (user == null) {
                // With no reporter, the balance is computed for the user currently viewing the
                // issue.
                user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
            }

            VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());
            LocalDate now = LocalDate.now();
            // Both dates default to today, so validation and the period lookups still get a date
            // when the issue has no selected dates.
            LocalDate startDate = now, endDate = now;
            Long issueId = null;

            if (issue != null) {
                issueId = issue.getId();

                Date selectedStartDate = (Date) issue.getCustomFieldValue(configurationService.getCfStartDate());
                Date selectedEndDate = (Date) issue.getCustomFieldValue(configurationService.getCfEndDate());

                // selectedDays is only put when both the start and end dates are set; otherwise
                // the key is absent.
                if (selectedStartDate != null && selectedEndDate != null) {

                    startDate = DateConverter.toLocalDate(selectedStartDate);
                    endDate = DateConverter.toLocalDate(selectedEndDate);

                    Integer selectedDays = userVacationDaysService
                            .getVacationDaysCount(user, vacationKind, startDate, endDate);

                    velocityParams.put("selectedDays", selectedDays);
                }
            }

            // Validation uses the issue's own dates (or today) before they are replaced by the
            // kind's period below.
            velocityParams.put("validation", userVacationService.validateVacationPeriod(
                    user, vacationKind, issue, startDate, endDate));

            // For a recurring kind, the period is the one containing the selected start date, and
            // its end is derived from the new period start. A kind that is not valid-through gets
            // an open range from today to 3000-01-01.
            if (vacationKind.getVacationKindType() == VacationKindType.RECURRING) {
                PeriodDefinitionModel period = vacationKind.getPeriodDefinition();
                startDate = period.getPeriodStartDate(startDate);
                endDate = period.getPeriodEndDate(startDate);
            } else if (!vacationKind.isValidThrough()) {
                // open-ended period starting today
                startDate = now;
                endDate = LocalDate.of(3000, 1, 1);
            }

            int entitledDays = userVacationDaysService.getAllEntitledDays(user, vacationKind, startDate, endDate);
            int leftoverDays = userVacationDaysService.getAllCarryOverDays(user, vacationKind, startDate, endDate);
            int usedDays = userVacationDaysService.getAllUsedDays(user, vacationKind, startDate, endDate);
            // Reserved days come from the service as a number that is cast to int, so any
            // fractional part is dropped.
            int reservedDays = (int) userVacationDaysService
                    .getReservedDaysBetween(user, issue.getIssueType().getName(), startDate, endDate, issueId);

            velocityParams.put("used", usedDays);
            velocityParams.put("reserved", reservedDays);
            velocityParams.put("leftover", leftoverDays);
            velocityParams.put("entitled", entitledDays);
            velocityParams.put("hasDayLimit", vacationKind.isHasDayLimit());
            velocityParams.put("vacationKindId", vacationKind.getId());

            if (issue != null && issue.getId() != null) {
                velocityParams.put("issueId", issue.getId());
            }

            // An end after 2999-01-01 marks the open-ended range from above. For display it is
            // collapsed to the start, so today to 3000-01-01 is shown as today to today.
            if (endDate.isAfter(LocalDate.of(2999, 1, 1))) {
                endDate = startDate;
            }

            // Timestamp.toString renders midnight in the form yyyy-mm-dd 00:00:00.0.
            velocityParams.put("periodStart", Timestamp.valueOf(startDate.atStartOfDay()).toString());
            velocityParams.put("periodEnd", Timestamp.valueOf(endDate.atStartOfDay()).toString());

            // For recurring kinds, both values are overwritten with LocalDate objects for the
            // period containing today, not the issue's dates, so the template receives a different
            // type here than for other kinds.
            if(vacationKind.getVacationKindType() == VacationKindType.RECURRING){
                LocalDate periodStart = vacationKind.getPeriodDefinition().getPeriodStartDate(LocalDate.now());
                LocalDate periodEnd = vacationKind.getPeriodDefinition().getPeriodEndDate(LocalDate.now());

                velocityParams.put("periodStart", periodStart);
                velocityParams.put("periodEnd", periodEnd);
            }

            // A new random number is drawn on every render and passed to the template as chartId.
            velocityParams.put("chartId", Math.abs(rand.nextInt()));
        }
        catch (Exception ex) {
            logger.error("Cannot get velocity parameter for custom field", ex);
        }

        return velocityParams;
    }

}
