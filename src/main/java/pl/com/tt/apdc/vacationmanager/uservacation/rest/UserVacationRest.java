/*
 * Exposes two JSON POST endpoints under /user-vacation. One computes a user's vacation balance for
 * a vacation kind and validates a chosen date range; the other reports whether a user is on
 * approved vacation today. Both start with the shared license and permission check. The balance
 * endpoint fills in the request bean and returns it, handing period, day counts and validation to
 * the vacation-days, vacation and vacation-kind services. It reports bad input as an error
 * container with status 200, while the vacation-status endpoint answers an unknown user with 400.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.DateFieldFormat;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.HasVacationBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationInfoBean;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;

@Path("/user-vacation")
@Scanned
public class UserVacationRest {

    private final Logger logger = LoggerFactory.getLogger(UserVacationRest.class);
    private final DateFieldFormat dateFieldFormat;
    private final VacationKindService vacationKindService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final UserVacationService userVacationService;
    private final IssueManager issueManager;
    private final I18nHelper i18nHelper;
    private final UserManager userManager;
    private final RestService restService;
    private final UserManagementService userManagementService;
    private final UserVacationDaysService userVacationDaysService;
    private final VacationDocumentSearchService vacationDocumentSearchService;

    @Autowired
    public UserVacationRest(@ComponentImport final DateFieldFormat dateFieldFormat, final VacationKindService vacationKindService,
                            @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext, final UserVacationService userVacationService,
                            @ComponentImport final IssueManager issueManager, @ComponentImport final I18nHelper i18nHelper,
                            @ComponentImport final UserManager userManager, final RestService restService,
                            final UserManagementService userManagementService, final UserVacationDaysService userVacationDaysService,
                            final VacationDocumentSearchService vacationDocumentSearchService) {
        this.dateFieldFormat               = dateFieldFormat;
        this.vacationKindService           = vacationKindService;
        this.jiraAuthenticationContext     = jiraAuthenticationContext;
        this.userVacationService           = userVacationService;
        this.issueManager                  = issueManager;
        this.i18nHelper                    = i18nHelper;
        this.userManager                   = userManager;
        this.restService                   = restService;
        this.userManagementService         = userManagementService;
        this.userVacationDaysService       = userVacationDaysService;
        this.vacationDocumentSearchService = vacationDocumentSearchService;
    }

    @POST
    @Path("/vacation-info")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getVacationDays(final VacationInfoBean vacationInfo) {
        final Response permissionsValidation = restService.validateLicenseAndPermissions();
        // If the check returns any status other than 202 Accepted, that response is returned
        // unchanged as the whole answer.
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        // By default the request is evaluated for the logged-in user.
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        // Only HR members may query on behalf of another reporter. A non-empty reporter name sent
        // by anyone else is ignored and the logged-in user is kept.
        if (userManagementService.isLoggedUserInGroup(UserGroup.HR) &&
                vacationInfo.getReporter() != null &&
                vacationInfo.getReporter().length() > 0)
        {
            try {
                // If the lookup throws, or returns null so that getDisplayName throws, user
                // becomes null and the error branch reports the reporter as invalid. On success
                // the bean's reporter is replaced by the display name, which the response carries
                // back.
                user = userManager.getUserByName(vacationInfo.getReporter());
                vacationInfo.setReporter(user.getDisplayName());
            } catch (final Exception ex) {
                user = null;
            }
        }

        // The kind is loaded before the dates are checked, but it is only used inside the success
        // branch.
        final VacationKindModel vacationKind = vacationKindService.getById(vacationInfo.getVacationKindId());
        LocalDate selectedStartDate = null;
        LocalDate selectedEndDate = null;
        // A start date that is missing or not parseable in the Jira date picker format leaves
        // selectedStartDate null, which sends the request to the error branch. The end date below
        // is handled the same way.
        if (vacationInfo.getSelectedStartDate() != null &&
                dateFieldFormat.isParseable(vacationInfo.getSelectedStartDate())) {
            selectedStartDate = DateConverter.toLocalDate(dateFieldFormat.parseDatePicker(vacationInfo.getSelectedStartDate()));
        }
        if (vacationInfo.getSelectedEndDate() != null &&
                dateFieldFormat.isParseable(vacationInfo.getSelectedEndDate()))
        {
            selectedEndDate = DateConverter.toLocalDate(dateFieldFormat.parseDatePicker(vacationInfo.getSelectedEndDate()));
        }
        LocalDate periodStart = null;
        LocalDate periodEnd = null;
        // The calculation needs all three values. If any is missing, the else branch lists every
        // missing one.
        if (selectedStartDate != null && selectedEndDate != null && user != null) {
            // prepare period dates
            if (vacationKind.getVacationKindType() == VacationKindType.ONE_TIME) {
                periodStart = selectedStartDate;
                periodEnd = selectedEndDate;
            } else {
                periodStart = vacationKind.getPeriodDefinition().getPeriodStartDate(selectedStartDate);
                periodEnd = vacationKind.getPeriodDefinition().getPeriodEndDate(selectedStartDate);
            }
            // Timestamp.toString renders midnight as yyyy-mm-dd 00:00:00.0, so the bean carries
            // the period bounds as strings in that form.
            vacationInfo.setPeriodStart(Timestamp.valueOf(periodStart.atStartOfDay()).toString());
            vacationInfo.setPeriodEnd(Timestamp.valueOf(periodEnd.atStartOfDay()).toString());

            // get days used, left and required
            vacationInfo.setEntitledDays(userVacationDaysService.getAllEntitledDays(user, vacationKind, selectedStartDate, selectedEndDate));
            // Entitled, carried-over and used days are computed over the selected range, whereas
            // reserved days below use the period bounds.
            vacationInfo.setLeftoverDays(userVacationDaysService.getAllCarryOverDays(user, vacationKind, selectedStartDate, selectedEndDate));
            vacationInfo.setUsedDays(userVacationDaysService.getAllUsedDays(user, vacationKind, selectedStartDate, selectedEndDate));
            // Reserved days are computed only for recurring kinds or kinds with a day limit; all
            // others report 0. If the lookup throws OperationFailedException, the error is logged
            // and 0 is reported, so the response still succeeds. The long count is narrowed to int
            // by the cast.
            if (vacationKind.getVacationKindType() == VacationKindType.RECURRING || vacationKind.isHasDayLimit()) {
                long reservedDays = 0;
                try {
                    reservedDays = userVacationDaysService.getReservedDaysBetween(user, vacationKind.getIssueTypeId(), periodStart, periodEnd, vacationInfo.getIssueId());
                } catch (final OperationFailedException ofe) {
                    logger.error("Cannot get reserved days", ofe);
                }
                vacationInfo.setReservedDays((int)reservedDays);
            } else {
                vacationInfo.setReservedDays(0);
            }
            // This response always reports 0 days used by this issue.
            vacationInfo.setUsedByThisIssueDays(0);
            Integer selectedDays = userVacationDaysService.getVacationDaysCount(user, vacationKind, selectedStartDate, selectedEndDate);
            // A negative count is clamped, so -2 becomes 0 in the response.
            if (selectedDays.intValue() < 0) {
                selectedDays = 0;
            }
            vacationInfo.setSelectedDays(selectedDays);

            // validate selected dates
            Issue issue = null;
            // Without an issue id, validation runs with a null issue.
            if (vacationInfo.getIssueId() != null) {
                issue = issueManager.getIssueObject(vacationInfo.getIssueId());
            }
            vacationInfo.setValidation(userVacationService.validateVacationPeriod(user, vacationKind, issue, selectedStartDate, selectedEndDate));
            // The response body is the request bean itself, now filled with the computed values
            // and the validation result.
            return Response.ok(vacationInfo).build();
        } else {
            // return errors
            final ErrorContainerBean errors = new ErrorContainerBean();
            if (selectedStartDate == null) {
                errors.add(1, i18nHelper.getText("vacationmanager.vacation.validator.invalid.start.date"));
            }
            if (selectedEndDate == null) {
                errors.add(2, i18nHelper.getText("vacationmanager.vacation.validator.invalid.end.date"));
            }
            if (user == null) {
                errors.add(3, i18nHelper.getText("vacationmanager.vacation.validator.invalid.reporter", vacationInfo.getReporter()));
            }
            return Response.ok(errors).build();
        }
    }

    @POST
    @Path("/is-on-vacation")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response isOnVacation(final HasVacationBean hasVacationBean) {
        final Response permissionsValidation = restService.validateLicenseAndPermissions();
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        // The user is looked up by the name given in the request. A null result gives a 400
        // response with error code 1.
        final ApplicationUser user = userManager.getUserByName(hasVacationBean.getUserName());
        if (user == null) {
            final ErrorContainerBean errors = new ErrorContainerBean();
            errors.add(1, i18nHelper.getText("vacationmanager.vacation.validator.invalid.user", hasVacationBean.getUserName()));
            return Response.status(Response.Status.BAD_REQUEST).entity(errors).build();
        } else {
            final LocalDate now = LocalDate.now();
            // Today, taken from the server's default clock, is passed as both bounds of the search
            // for approved documents.
            final List<VacationDocumentModel> vacationDocumentModels = vacationDocumentSearchService.getApprovedBetween(user, now, now);
            if (vacationDocumentModels.size() > 0) {
                hasVacationBean.setHasVacation(true);
                // When several documents match, the end date reported is that of the first one in
                // the order the search returns it. hasVacationUntil is left untouched when nothing
                // matches.
                hasVacationBean.setHasVacationUntil(DateConverter.toDate(vacationDocumentModels.get(0).getEndDate()));
            } else {
                hasVacationBean.setHasVacation(false);
            }
            return Response.ok(hasVacationBean).build();
        }
    }
}
