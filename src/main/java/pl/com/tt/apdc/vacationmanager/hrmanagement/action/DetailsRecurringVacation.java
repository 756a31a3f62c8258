/*
 * Shows and edits one user's recurring vacation setup for HR: the user comes from the userId
 * parameter and the vacation kind from vacationKindId. initUserDefinitions loads several things:
 * the user's latest definition for that kind, its instances sorted by period start, the issues in
 * those instances, and the dates of the period after the last instance. doDefault calls it first,
 * and so do doValidation and the save branch of doExecute. Saving rewrites only the definition's
 * day limit, while doUpdateInstance rewrites one instance's entitled days. Any other action value
 * redirects back to ManageVacationDefinitions for the same kind.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

public class DetailsRecurringVacation extends ActionSupport {
    /**
     * Compared with getAction() ignoring case, so a submitted "save" also counts as the save
     * action; the view can read it through getBtnSaveVal.
     */
    private final String btnSaveVal = "Save";
    private final I18nHelper i18nHelper;
    private final VacationManagementService vacationManagementService;

    private final AvatarService avatarService;
    /**
     * Assigned only by doUpdateInstance, which loads it by instanceId; on other requests it stays
     * null.
     */
    private UserVacationInstanceModel instanceModel;
    /**
     * Sorted by period start, earliest first, in initUserDefinitions, so the last element is the
     * latest period; setNewInstanceDates depends on that order.
     */
    private List<UserVacationInstanceModel> instanceModels;
    private UserVacationDefinitionModel definitionModel;

    private List<Issue> issuesForInst;

    private String vacationKindId;
    private String vacationDefinitionId;
    /**
     * Request parameter that getUser resolves, so every getUser call in this class means this
     * selected user, not the logged-in one.
     */
    private Long userId;
    private Integer dayLimit;
    private Integer instanceId;
    /**
     * Bound from the request and written to the instance by doUpdateInstance.
     */
    private Integer entitledDays;
    /**
     * Bound from the request, but doUpdateInstance keeps the stored carry-over value rather than
     * this one.
     */
    private Integer carryOverDays;
    /**
     * Start and end of the period that would follow the last existing instance, filled by
     * setNewInstanceDates.
     */
    private LocalDate newStartDate;
    private LocalDate newEndDate;


    @Autowired
    public DetailsRecurringVacation(@ComponentImport I18nHelper i18nHelper, @ComponentImport AvatarService avatarService,
                                    VacationManagementService vacationManagementService
    ) {
        this.i18nHelper = i18nHelper;
        this.vacationManagementService = vacationManagementService;
        this.avatarService = avatarService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR);
    }

    @Override
    protected String doExecute() throws Exception {
        // definitionModel is needed just below, so the definitions are reloaded before the check.
        if (getAction() != null && getAction().equalsIgnoreCase(btnSaveVal)) {
            initUserDefinitions();
            // The day limit is written only when the kind is recurring and the selected user's
            // name equals the definition's user key; otherwise nothing is saved but the same
            // result is still returned.
            if (definitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING && getUser().getName()
                    .equals(definitionModel.getUserKey())) {

                // The builder copies id, start date, valid-through date, user key and kind from
                // the loaded definition, so only dayLimit changes; the returned model replaces the
                // field for the view.
                definitionModel = vacationManagementService.getUserVacationDefinitionService().update(
                        new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                                .setId(definitionModel.getId())
                                .startDate(definitionModel.getStartDate())
                                .validThrough(definitionModel.getValidThrough())
                                .userKey(definitionModel.getUserKey())
                                .vacationKindModel(definitionModel.getVacationKindModel())
                                .dayLimit(dayLimit).build());
            }
            return super.doExecute();
        }
        // Any request without the save action goes back to the definitions list for the same
        // vacationKindId.
        return getRedirect("pl.com.tt.apdc.vacationmanager.hrmanagement.action.ManageVacationDefinitions.jspa?vacationKindId=" + this.vacationKindId);
    }

    @Override
    protected void doValidation() {
        // For a save, loads the definitions and then rejects a missing or negative day limit; zero
        // passes. Example: dayLimit -1 puts an InvalidDayLimit error.
        if (getAction() != null && getAction().equalsIgnoreCase(btnSaveVal)) {
            initUserDefinitions();
            if (this.dayLimit == null || (this.dayLimit < 0)) {
                getErrors().put("InvalidDayLimit", i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));

            }
        }

    }

    @Override
    public String doDefault() throws Exception {
        // Loads everything the page shows and returns success without changing data.
        initUserDefinitions();
        return "success";
    }

    /**
     * Orders instances by period start date, earliest first; the last element after sorting is the
     * one setNewInstanceDates reads.
     */
    private class InstanceModelComparator implements Comparator<UserVacationInstanceModel> {
        @Override
        public int compare(UserVacationInstanceModel o1, UserVacationInstanceModel o2) {
            return o1.getPeriodStartDate().compareTo(o2.getPeriodStartDate());
        }
    }

    private void initUserDefinitions() {
        // vacationKindId must be numeric, or Integer.valueOf throws NumberFormatException. At
        // least one definition must come back: with none, models.get(-1) throws
        // IndexOutOfBoundsException. The last definition in the returned order is taken as
        // current.
        List<UserVacationDefinitionModel> models = vacationManagementService.getUserVacationDefinitionService().getByUserKeyAndVacationKind(getUser().getName(), Integer.valueOf(vacationKindId));
        this.definitionModel = models.get(models.size()-1);
        // Instances are loaded and sorted only for recurring kinds owned by the selected user;
        // otherwise instanceModels keeps its previous value, which the two following steps read.
        if (definitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING && getUser().getName()
                .equals(definitionModel.getUserKey())) {
            this.instanceModels = vacationManagementService.getUserVacationInstanceService().getInstances(this.definitionModel.getId());
            instanceModels.sort(new InstanceModelComparator());
        }
        // Issues are looked up across all loaded instances in one call.
        this.issuesForInst = vacationManagementService.getIsuesInInstances(instanceModels);
        setNewInstanceDates();
    }

    /**
     * Reloads the instance by instanceId and saves a copy whose entitled days come from the
     * request. Period dates, carry-over, used days and id are copied from the stored instance. It
     * returns nothing and loads no definitions.
     */
    public void doUpdateInstance() {
        this.instanceModel = vacationManagementService.getUserVacationInstanceService().getById(instanceId);
        vacationManagementService.getUserVacationInstanceService().update(
                new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                        .setPeriodStartDate(instanceModel.getPeriodStartDate())
                        .setPeriodEndDate(instanceModel.getPeriodEndDate())
                        .setEntitledDays(entitledDays)
                        .setCarryOverDays(instanceModel.getCarryOverDays())
                        .setUsedDays(instanceModel.getUsedDays())
                        .setId(instanceModel.getId())
                        .build()
        );
    }

    /**
     * Takes the end date of the last, latest-starting instance and adds one day. It then asks the
     * kind's period definition for the start and end that belong to that day. Example: if the last
     * period ends on day D, both questions are asked about D+1. At least one instance must be
     * loaded.
     */
    private void setNewInstanceDates() {
        PeriodDefinitionModel periodDefinitionModel = definitionModel.getVacationKindModel().getPeriodDefinition();
        LocalDate nextPeriodDate = DateConverter.toLocalDate(instanceModels.get(instanceModels.size() - 1).getPeriodEndDate()).plusDays(1);
        this.newStartDate = periodDefinitionModel.getPeriodStartDate(nextPeriodDate);
        this.newEndDate = periodDefinitionModel.getPeriodEndDate(nextPeriodDate);
    }

    /**
     * Null becomes an empty string; otherwise the date is rendered as year-month-day. A new
     * SimpleDateFormat is made per call, so no formatter instance is shared between threads.
     */
    public String parseDate(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    public String getVacationKindId() {
        return vacationKindId;
    }

    public void setVacationKindId(String vacationKindId) {
        this.vacationKindId = vacationKindId;
    }

    public UserVacationInstanceModel getInstanceModel() {
        return instanceModel;
    }

    public UserVacationDefinitionModel getDefinitionModel() {
        return definitionModel;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Integer instanceId) {
        this.instanceId = instanceId;
    }

    public Integer getEntitledDays() {
        return entitledDays;
    }

    public void setEntitledDays(Integer entitledDays) {
        this.entitledDays = entitledDays;
    }

    public Integer getCarryOverDays() {
        return this.carryOverDays;
    }

    public void setCarryOverDays(Integer carryOverDays) {
        this.carryOverDays = carryOverDays;
    }

    public List<UserVacationInstanceModel> getInstanceModels() {
        return instanceModels;
    }

    public String getVacationDefinitionId() {
        return vacationDefinitionId;
    }

    public void setVacationDefinitionId(String vacationDefinitionId) {
        this.vacationDefinitionId = vacationDefinitionId;
    }

    public Integer getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(Integer dayLimit) {
        this.dayLimit = dayLimit;
    }


    public String getBtnSaveVal() {
        return btnSaveVal;
    }

    public LocalDate getNewStartDate() {
        return newStartDate;
    }

    public LocalDate getNewEndDate() {
        return newEndDate;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public ApplicationUser getUser() {
        return this.vacationManagementService.getUserManager().getUserById(userId).get();
    }

    public String getAvatarUrl(ApplicationUser user) {
        // Absolute URL of the given user's small avatar, requested on behalf of the logged-in
        // user.
        return avatarService.getAvatarAbsoluteURL(getLoggedInUser(), user, Avatar.Size.SMALL).toString();
    }

    public List<Issue> getIssuesForInst() {
        return issuesForInst;
    }

    /**
     * The start and end date custom fields come from the inherited configurationService.
     */
    public CustomField getStarDateCf() {
        return configurationService.getCfStartDate();
    }

    public CustomField getEndDateCf() {
        return configurationService.getCfEndDate();
    }

    public VacationManagementService getVacationManagementService() {
        return vacationManagementService;
    }
}
