/*
 * Exposes HR REST endpoints under /hrmanagement. They edit a user's vacation instances, create the
 * next recurring instance, preview its dates, change a definition's day limit, and return instance
 * statistics by vacation kind or by user. Each endpoint first calls
 * restService.validateLicenseAndPermissions and returns that response unchanged unless its status
 * is ACCEPTED. The editing endpoints then validate the input and turn any RestException into a
 * response carrying the exception's status and a JSON body with a message. Persistence and lookups
 * go through VacationManagementService, and DaysManagementValidator applies the day-count rules
 * before any change.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.exception.rest.NumberException;
import pl.com.tt.apdc.vacationmanager.exception.rest.RestException;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserInstancesBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationKindStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

@Path(value = "/hrmanagement")
public class ManagementResource {
    private final I18nHelper i18n;
    private final ConfigurationService configurationService;
    private final GroupManager groupManager;
    private final VacationDocumentService vacationDocumentService;
    private final RestService restService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final HolidayManagementService holidayManagementService;
    private final VacationManagementService vacationManagementService;
    private final DaysManagementValidator daysManagementValidator;

    public ManagementResource(
            @ComponentImport I18nHelper i18n,
            @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
            @ComponentImport GroupManager groupManager,
            VacationDocumentService vacationDocumentService,
            RestService restService,
            ConfigurationService configurationService,
            HolidayManagementService holidayManagementService,
            VacationManagementService vacationManagementService,
            DaysManagementValidator daysManagementValidator
    ) {
        this.i18n = i18n;
        this.configurationService = configurationService;
        this.groupManager = groupManager;
        this.vacationDocumentService = vacationDocumentService;
        this.restService = restService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.holidayManagementService = holidayManagementService;
        this.vacationManagementService = vacationManagementService;
        this.daysManagementValidator = daysManagementValidator;
    }

    @POST
    @Path(value = "/update/instance")
    @Consumes(value = {MediaType.APPLICATION_JSON})
    @Produces(value = {MediaType.APPLICATION_JSON})
    public Response updateVacationDays(final UserVacationInstanceBean userVacationInstanceBean) throws JSONException {
        // HR group membership is required. Any status other than ACCEPTED is sent back to the
        // client as the final response.
        Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus())
            return permissionsValidation;
        try {
            // Zero entitled days are allowed on update; only missing or negative ones are rejected.
            if (userVacationInstanceBean.getEntitledDays() == null || userVacationInstanceBean.getEntitledDays() < 0)
                throw new NumberException(i18n.getText("vacationmanager.rest.error.numeric.val.negative"), Response.Status.BAD_REQUEST);

            // The stored instance is loaded before validation because validateEntitledDaysNumber
            // judges the new value against that instance.
            UserVacationInstanceModel instanceModel =
                    vacationManagementService.getUserVacationInstanceService().getById(userVacationInstanceBean.getId());
            daysManagementValidator.validateEntitledDaysNumber(instanceModel, userVacationInstanceBean.getEntitledDays());

            // Chooses the update path by the kind's type. A type that is neither RECURRING nor
            // ONE_TIME updates nothing, but the instance is still read back and returned.
            if (instanceModel.getUserVacationDefinitionModel().getVacationKindModel().getVacationKindType() ==
                    VacationKindType.RECURRING)
                vacationManagementService.updateRecurringInstance(userVacationInstanceBean, instanceModel);
            else if (instanceModel
                    .getUserVacationDefinitionModel().getVacationKindModel().getVacationKindType() == VacationKindType.ONE_TIME)
                vacationManagementService.updateOneTimeInstance(userVacationInstanceBean, instanceModel);
            // Reads the instance again so that the response shows the stored state after the
            // update rather than the copy loaded earlier.
            instanceModel = vacationManagementService.getUserVacationInstanceService().getById(userVacationInstanceBean.getId());
            return Response.ok(new UserVacationInstanceBean(instanceModel, vacationDocumentService)).build();
        } catch (RestException e) {
            // JSONObject.append stores the value inside a JSON array under the key, so the body is
            // a message key holding a one-element array.
            return Response.status(e.getStatus()).entity(new JSONObject().append("message", e.getMessage()).toString()).build();
        }
    }

    @POST
    @Path("/add/recurring-instance")
    @Consumes(value = {MediaType.APPLICATION_JSON})
    @Produces(value = {MediaType.APPLICATION_JSON})
    public Response addInstance(final UserVacationInstanceBean lastInstanceBean) throws JSONException {
        Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus())
            return permissionsValidation;
        try {
            // Unlike the update endpoint, this one rejects zero as well as null and negative
            // values, because a new period must carry at least one entitled day.
            if (lastInstanceBean.getEntitledDays() == null || lastInstanceBean.getEntitledDays() <= 0)
                throw new NumberException(i18n.getText("vacationmanager.rest.error.numeric.val.negative"), Response.Status.BAD_REQUEST);

            UserVacationInstanceModel instanceModel =
                    vacationManagementService.getUserVacationInstanceService().getById(lastInstanceBean.getId());
            // The instance sent in is treated as the last existing one, and the next period is
            // built from it, so this check concerns the period that follows it.
            daysManagementValidator.validateEntitledDaysNumberNextPeriod(instanceModel, lastInstanceBean.getEntitledDays());
            UserVacationInstanceModel createdModel = vacationManagementService
                    .getUserVacationManager().createNextPeriodInstanceWithDefinedEntitledDays(instanceModel, lastInstanceBean.getEntitledDays());

            return Response.ok(new UserVacationInstanceBean(createdModel, vacationManagementService.getVacationDocumentService())).build();
        } catch (RestException e) {
            return Response.status(e.getStatus()).entity(new JSONObject().append("message", e.getMessage()).toString()).build();
        }
    }

    @POST
    @Path("/get/next-recurring-instance-dates")
    @Consumes(value = {MediaType.APPLICATION_JSON})
    @Produces(value = {MediaType.APPLICATION_JSON})
    public Response getNextInstanceDates(final UserVacationInstanceBean lastInstanceBean) throws JSONException {
        // Called without a group argument, unlike the HR-only endpoints in this class.
        Response permissionsValidation = restService.validateLicenseAndPermissions();
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus())
            return permissionsValidation;
        try {
            // A null body skips this check and falls through to the bare 400 below. A body with
            // null or non-positive entitled days is rejected with the numeric error message.
            if (lastInstanceBean != null && (lastInstanceBean.getEntitledDays() == null || lastInstanceBean.getEntitledDays() <= 0))
                throw new NumberException(i18n.getText("vacationmanager.rest.error.numeric.val.negative"), Response.Status.BAD_REQUEST);
            if (lastInstanceBean != null) {
                JSONObject jsonObject = new JSONObject();
                // A newly constructed PeriodDefinitionModel does the date arithmetic, not the
                // definition of the instance's vacation kind. The dates come from the period that
                // contains the day after the sent end date.
                PeriodDefinitionModel periodDefinitionModel = new PeriodDefinitionModel();
                LocalDate nextPeriodDate = DateConverter.toLocalDate(lastInstanceBean.getEndDate()).plusDays(1);
                jsonObject.append("startDate", periodDefinitionModel.getPeriodStartDate(nextPeriodDate));
                jsonObject.append("endDate", periodDefinitionModel.getPeriodEndDate(nextPeriodDate));
                return Response.ok(jsonObject.toString()).build();
            }
            return Response.status(Response.Status.BAD_REQUEST).build();
        } catch (RestException e) {
            return Response.status(e.getStatus()).entity(new JSONObject().append("message", e.getMessage()).toString()).build();
        }
    }

    @POST
    @Path("/update/day-limit")
    @Consumes(value = {MediaType.APPLICATION_JSON})
    @Produces(value = {MediaType.APPLICATION_JSON})
    public Response updateDayLimit(final UserVacationDefinitionBean userVacationDefinitionBean) throws JSONException {
        Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus())
            return permissionsValidation;
        try {
            if (userVacationDefinitionBean == null || userVacationDefinitionBean.getId() == null ||
                    userVacationDefinitionBean.getDayLimit() == null || userVacationDefinitionBean.getDayLimit() < 0) {
                // Sorts the failure into one of two messages. A null bean, or a null id with a
                // valid non-negative limit, gets the invalid-request text. A limit that is null or
                // negative gets the numeric text. Examples: id null with limit 5 gives invalid
                // request; id 7 with limit -1 gives the numeric error; a null limit gives the
                // numeric error whatever the id.
                if (userVacationDefinitionBean == null
                        || (userVacationDefinitionBean.getDayLimit() != null && userVacationDefinitionBean.getDayLimit() >= 0))
                    throw new RestException(i18n.getText("vacationmanager.rest.error.invalid.request"), Response.Status.BAD_REQUEST);
                throw new NumberException(i18n.getText("vacationmanager.rest.error.numeric.val.negative"), Response.Status.BAD_REQUEST);
            }
            return Response.ok(vacationManagementService.updateDefinition(userVacationDefinitionBean)).build();

        } catch (RestException e) {
            return Response.status(e.getStatus()).entity(new JSONObject().append("message", e.getMessage()).toString()).build();
        }
    }

    @POST
    @Path("/statistics/instances/vacation-kind")
    @Consumes(value = {MediaType.APPLICATION_JSON})
    @Produces(value = {MediaType.APPLICATION_JSON})
    public Response getInstancesStatisticsByVacationKind(VacationKindStatisticsBean statisticsBean) {
        Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus())
            return permissionsValidation;

        // The request bean is filled in and returned as the response, so the fields the client
        // sent come back alongside the results.
        final LocalDate start = DateConverter.toLocalDate(statisticsBean.getStartDate());
        final LocalDate end = DateConverter.toLocalDate(statisticsBean.getEndDate());
        VacationKindModel vacationKind = vacationManagementService.getVacationKindService().getById(statisticsBean.getVacationKindId());
        statisticsBean.setVacationKind(new VacationKindBean(vacationKind));

        // Covers the group named in the configuration. Every member gets an entry even when no
        // instances fall in the range, in which case that entry's instance list is empty.
        // Exceptions from this method are not caught here.
        final Collection<ApplicationUser> users = groupManager.getUsersInGroup(configurationService.getGroupUsers());
        for (ApplicationUser user: users) {
            UserInstancesBean userInstancesBean = new UserInstancesBean(user.getKey());
            List<UserVacationInstanceModel> instances = vacationManagementService.getUserVacationInstanceService()
                    .getInstances(user, vacationKind, start, end);
            for (UserVacationInstanceModel instance : instances)
                userInstancesBean.addInstance(new UserVacationInstanceBean(instance, vacationManagementService.getVacationDocumentService()));
            statisticsBean.addUserInstance(userInstancesBean);
        }
        return Response.ok(statisticsBean).build();
    }

    @POST
    @Path("/statistics/instances/user")
    @Consumes(value = {MediaType.APPLICATION_JSON})
    @Produces(value = {MediaType.APPLICATION_JSON})
    public Response getInstancesStatisticsByUser(UserStatisticsBean statisticsBean) {
        ApplicationUser loggedUser = jiraAuthenticationContext.getLoggedInUser();
        // A logged-in user asking for their own key skips the license and permission call
        // entirely. An anonymous caller, or one asking for another user, must pass the HR check.
        // The null test comes first so that getKey is never called on a missing user.
        if (loggedUser == null || loggedUser.getKey().compareTo(statisticsBean.getUserKey()) != 0) {
            Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.HR);
            if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus())
                return permissionsValidation;
        }

        final LocalDate start = DateConverter.toLocalDate(statisticsBean.getStartDate());
        final LocalDate end = DateConverter.toLocalDate(statisticsBean.getEndDate());
        ApplicationUser user = vacationManagementService.getUserManager().getUserByKey(statisticsBean.getUserKey());
        statisticsBean.setUser(new UserBean(user));
        // Free days between the same start and end are added next to the instances so the client
        // can show both for one range.
        statisticsBean.setFreeDays(holidayManagementService.getFreeDaysAsDatesList(start, end));
        statisticsBean.setVacationKindInstances(vacationManagementService.getInstancesBeanList(user, start, end));
        return Response.ok(statisticsBean).build();
    }
}
