/*
 * Shows an HR user the one-time vacation instances that one user holds for one vacation kind, and
 * lets the entitled days of a single instance be changed. The request supplies userId and
 * vacationKindId, and on Save it also supplies instanceId and entitledDays. On Save, doValidation
 * loads the instance and checks the new value against the period length and the days already used;
 * doExecute then writes the instance back with only the entitled days replaced. doDefault and
 * doExecute both end in initUserDefinitions, which rebuilds the kind, the instance list and the
 * related issues that the page displays.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

public class DetailsOneTimeVacation extends ActionSupport{

    /**
     * The value of the Save button, which doExecute and doValidation compare the action against.
     */
    private final String btnSaveVal = "Save";
    private final I18nHelper i18nHelper;
    private final VacationManagementService vacationManagementService;
    private final AvatarService avatarService;
    private final DaysManagementValidator daysManagementValidator;

    /**
     * Page state rebuilt by initUserDefinitions; instanceModel is the one instance loaded for a
     * Save.
     */
    private VacationKindModel vacationKindModel;
    private UserVacationInstanceModel instanceModel;
    private List<UserVacationInstanceModel> instanceModels;
    private List<UserVacationDefinitionModel> definitionModels;
    private List<Issue> issuesForInst;
    
    private String vacationKindId;
    /**
     * Id of the user whose vacations are shown; getUser resolves it on every call.
     */
    private Long userId;
    private Integer instanceId;

    /**
     * New entitled-days value for the instance being saved; null when the form left it out.
     */
    private Integer entitledDays;

    private LocalDate startDate;
    private LocalDate endDate;

    @Autowired
    public DetailsOneTimeVacation(@ComponentImport I18nHelper iI18nHelper,
            @ComponentImport AvatarService avatarService,
            VacationManagementService vacationManagementService,
            DaysManagementValidator daysManagementValidator) {
        this.i18nHelper = iI18nHelper;
        this.avatarService = avatarService;
        this.daysManagementValidator = daysManagementValidator;
        this.vacationManagementService = vacationManagementService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR);
    }

    @Override
    protected String doExecute() throws Exception {
        // On Save, doValidation has loaded the instance; only its entitled days change.
        if (getAction() != null && getAction().equalsIgnoreCase(btnSaveVal)) {
            // Period dates, carry-over days and used days are copied from the loaded instance, and
            // its id selects the instance to update.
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
        // Reloaded after the update so the displayed lists show the saved value.
        initUserDefinitions();
        return SUCCESS;
    }

    @Override
    public String doDefault() throws Exception {
        initUserDefinitions();
        return SUCCESS;
    }

    @Override
    protected void doValidation() {
        if (getAction() != null && getAction().equalsIgnoreCase(btnSaveVal)) {
            // The instance is loaded here, and doExecute reuses it for the update.
            instanceModel = vacationManagementService.getUserVacationInstanceService().getById(instanceId);
            // A non-negative value is checked against the period only for kinds with a
            // valid-through date. A null or negative value is reported only for kinds with a day
            // limit; for other kinds it passes with no message.
            if (entitledDays != null && entitledDays >= 0) {
                if (instanceModel.getUserVacationDefinitionModel().getVacationKindModel().isValidThrough()) {
                    validateEntitledDaysNumber(instanceModel, entitledDays);
                }
            } else if (instanceModel.getUserVacationDefinitionModel().getVacationKindModel().isHasDayLimit()) {
                getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
            }
            if (!getErrorMessages().isEmpty()) {
                // On failure the lists are rebuilt here, so the page shown again with the errors
                // still has its data.
                initUserDefinitions();
            }
        }
    }

    private boolean validateEntitledDaysNumber(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) {
        // The period check runs first and returns early, so at most one of the two messages is
        // added.
        if (!validateEntitledToAllDaysInPeriod(userVacationInstanceModel, entitled)) {
            return false;
        }
        if(!daysManagementValidator.validateEntitledToUsed(userVacationInstanceModel, getUser(), entitled)) {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.entitled.less.than.used"));
            return false;
        }
        return true;
    }

    private boolean validateEntitledToAllDaysInPeriod(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) {
        // Both period ends count: a period from the 1st to the 30th gives 29 + 1 = 30 days, so an
        // entitlement of 30 passes and 31 is rejected.
        long days = ChronoUnit.DAYS.between(dateToLocalDate(userVacationInstanceModel.getPeriodStartDate())
                , dateToLocalDate(userVacationInstanceModel.getPeriodEndDate()))+1;
        if(entitled > days){
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.entitled.greater.than.buisness", days));
            return false;
        }
        return true;
    }

    private void initUserDefinitions() {
        // vacationKindId must be numeric here, because Integer.valueOf throws
        // NumberFormatException otherwise.
        this.vacationKindModel = vacationManagementService.getVacationKindService().getById(Integer.valueOf(vacationKindId));
        this.instanceModels = new LinkedList<>();
        // The user's name is passed as the user key, and the loop below compares that same name
        // with each definition's key.
        this.definitionModels = vacationManagementService.getUserVacationDefinitionService()
                .getByUserKeyAndVacationKind(
                        getUser().getName(),
                        Integer.valueOf(vacationKindId));
        for (UserVacationDefinitionModel definitionModel : definitionModels) {
            // Only one-time definitions with exactly one instance contribute; a definition with no
            // instance or with several is left out of the list.
            if (definitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.ONE_TIME
                    && getUser().getName().equals(definitionModel.getUserKey())) {
                List<UserVacationInstanceModel> instances = vacationManagementService.getUserVacationInstanceService()
                        .getInstances(definitionModel.getId());
                if (instances.size() == 1) {
                    instanceModels.add(instances.get(0));
                }
            }
        }
        // The issues are looked up for the collected instances only, so they follow the same
        // filter.
        this.issuesForInst = vacationManagementService.getIsuesInInstances(instanceModels);
    }

    public LocalDate dateToLocalDate(Date date) {
        return DateConverter.toLocalDate(date);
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

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public String getBtnSaveVal() {
        return btnSaveVal;
    }

    public List<UserVacationInstanceModel> getInstanceModels() {
        return instanceModels;
    }

    public VacationKindModel getVacationKindModel() {
        return vacationKindModel;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public ApplicationUser getUser() {
        // Looks the user up by userId on every call and unwraps the result with get().
        return vacationManagementService.getUserManager().getUserById(userId).get();
    }

    public String getAvatarUrl(ApplicationUser user) {
        // The small avatar's URL is resolved as seen by the logged-in user.
        return avatarService.getAvatarAbsoluteURL(this.getLoggedInUser(),
                user, Avatar.Size.SMALL).toString();
    }

    public List<Issue> getIssuesForInst() {
        return issuesForInst;
    }

    public CustomField getStarDateCf() {
        // Read from the configurationService inherited from ActionSupport, as is the end-date
        // field below.
        return configurationService.getCfStartDate();
    }

    public CustomField getEndDateCf() {
        return configurationService.getCfEndDate();
    }

    public VacationManagementService getVacationManagementService() {
        return vacationManagementService;
    }
   
}
