/*
 * Lets HR users assign one vacation kind to several users at once. The user list arrives as a
 * semicolon-separated string that setUsersToEdit resolves to accounts. The kind id, start date,
 * valid-through date and day limit arrive as form strings that the *Parsed getters convert,
 * returning null when a string cannot be parsed. doDefault prepares the form and warns about users
 * who already hold a recurring kind. On the Add action, doValidation checks the fields; doExecute
 * then creates one definition per user, skipping users who already hold a recurring kind, and
 * redirects to the definitions page of that kind.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

@SuppressWarnings("serial")
@Scanned
public class AddVacationDefinitions extends ActionSupport {

    /**
     * The value of the Add button, which doExecute and doValidation compare the action against.
     */
    private final String btnAddVal = "Add";
    private final I18nHelper i18nHelper;
    private final VacationManagementService vacationManagementService;

    private final AvatarService avatarService;
    
    private final UserVacationDaysService userVacationDaysService;

    /**
     * Raw semicolon-separated user string; usersToEditList is derived from it in setUsersToEdit
     * and stays null until that setter runs.
     */
    private String usersToEdit;
    private List<ApplicationUser> usersToEditList;
    private String daysToAdd;

    private String issueTypeId;
    /**
     * Filled by setDaysToAdd from the "id=value" pairs of daysToAdd.
     */
    private HashMap<Integer, Integer> daysToAddMap;

    /**
     * Set from vacationKind by doDefault, doValidation and doExecute; getPeriodDefinitionValue and
     * getVacationKindModel read this cached copy rather than the form value.
     */
    private VacationKindModel vacationKindModel;

    /**
     * These form values are kept as strings and parsed on demand by the matching *Parsed getter,
     * so an invalid entry can be shown back on the form unchanged.
     */
    private String vacationKind;
    private String startDate;
    private String validThrough;
    private String dayLimit;

    public AddVacationDefinitions(@ComponentImport I18nHelper i18nHelper,
            VacationManagementService vacationManagementService,
            @ComponentImport AvatarService avatarService,
            UserVacationDaysService userVacationDaysService) {
        this.i18nHelper = i18nHelper;
        this.vacationManagementService = vacationManagementService;
        this.avatarService = avatarService;
        this.userVacationDaysService = userVacationDaysService;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Only members of the HR group may open this action.
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR);
    }

    @Override
    public String doDefault() throws Exception {
        String usersWithVacations = "";
        vacationKindModel = getVacationKindModelParsed();
        // The kind's default day limit fills the form only when the request carried no day limit,
        // so a value the user entered is kept.
        if (vacationKindModel != null && dayLimit == null && vacationKindModel.getDefaultDayLimit() != null) {
            dayLimit = vacationKindModel.getDefaultDayLimit().toString();
        }
        // For a recurring kind, collects the users who already have a definition of it; each name
        // is followed by ", ", so users u1 and u2 give the suffix "u1, u2, ".
        for (ApplicationUser user : usersToEditList) {
            if (vacationKindModel != null && vacationKindModel.getVacationKindType() == VacationKindType.RECURRING
                    && vacationManagementService.getUserVacationDefinitionService()
                            .getByUserKeyAndVacationKind(
                                    user.getKey(),
                                    vacationKindModel.getId()).size() > 0) {
                usersWithVacations = usersWithVacations.concat(user.getName() + ", ");
            }
        }
        if (!usersWithVacations.isEmpty()) {
            // This is only a warning on the form, because doExecute skips these users itself
            // rather than failing.
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.users.has.vacation") + usersWithVacations);
        }
        super.doDefault();
        return "success";
    }

    @Override
    protected String doExecute() throws Exception {
        // Any action other than Add falls through to SUCCESS without saving.
        if (getAction() != null) {
            if (getAction().equalsIgnoreCase(btnAddVal)) {
                vacationKindModel = getVacationKindModelParsed();
                // vacationKindModel is used below without a null check, so this relies on
                // doValidation having rejected a missing or unknown kind.
                for (ApplicationUser user : usersToEditList) {
                    // a recurring vacation kind may be assigned to a user only once
                    if (vacationKindModel.getVacationKindType() == VacationKindType.RECURRING) {
                        List<UserVacationDefinitionModel> list
                                = vacationManagementService.getUserVacationDefinitionService()
                                        .getByUserKeyAndVacationKind(
                                                user.getKey(),
                                                vacationKindModel.getId());
                        if (list.size() > 0) {
                            continue;
                        }
                    }
                    // The start date is parsed again from the form string for each user.
                    UserVacationDefinitionModel.UserVacationDefinitionModelBuilder builder = new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                            .userKey(user.getKey())
                            .vacationKindModel(vacationKindModel)
                            .startDate(getStartDateParsed());
                    // The valid-through date is set on the builder only for kinds that use one.
                    if (vacationKindModel.isValidThrough()) {
                        builder.validThrough(getValidThroughParsed());
                    }
                    if (vacationKindModel.isHasDayLimit()) {
                        builder.dayLimit(getDayLimitParsed());
                    } else {
                        // Kinds without a day limit store 0, whatever the form held.
                        builder.dayLimit(0);
                    }
                    UserVacationDefinitionModel model = builder.build();
                    vacationManagementService.getUserVacationManager().addVacationDefinitionToUser(model);
                }
                // Goes back to the definitions page filtered to the kind just assigned.
                return getRedirect("pl.com.tt.apdc.vacationmanager.hrmanagement.action.ManageVacationDefinitions.jspa?vacationKindId=" + vacationKindModel.getId());
            }
        }
        return SUCCESS;
    }

    @Override
    protected void doValidation() {
        if (getAction() != null) {
            if (getAction().equalsIgnoreCase(btnAddVal)) {
                vacationKindModel = getVacationKindModelParsed();
                // The early returns keep the later checks, which dereference the parsed kind, from
                // running when the kind is missing or unknown.
                if (vacationKind == null || vacationKind.trim().isEmpty()) {
                    getErrors().put("vacationKindValidation",
                            i18nHelper.getText("vacationmanager.action.error.vacationkind.not.choosed"));
                    return;
                } else if (getVacationKindModelParsed() == null) {
                    getErrors().put("vacationKindValidation",
                            i18nHelper.getText("vacationmanager.action.error.vacationkind.invalid"));
                    return;
                }
                // An unparsable start date is recorded but validation continues, so errors on
                // other fields are reported in the same pass.
                if (getStartDateParsed() == null) {
                    getErrors().put("startDateValidation",
                            i18nHelper.getText("vacationmanager.action.error.startdate.invalid"));
                }
                if (getVacationKindModelParsed().isValidThrough()) {
                    if (getValidThroughParsed() == null) {
                        getErrors().put("validThroughValidation",
                                i18nHelper.getText("vacationmanager.action.error.validthrough.invalid"));
                    } else {
                        // The order check runs only when both dates parse; Date.before is strict,
                        // so equal dates pass.
                        if (getStartDateParsed() != null) {
                            if (getValidThroughParsed().before(getStartDateParsed())) {
                                getErrors().put("validThroughValidation",
                                        i18nHelper.getText("vacationmanager.action.error.validthrough.before.start.date"));
                            }
                        }
                    }
                }
                // The span check needs both dates parsed and in order, which guarantees a span of
                // at least one day.
                if (getVacationKindModelParsed().isValidThrough() 
                        && getVacationKindModelParsed().isHasDayLimit()
                        && getStartDateParsed() != null
                        && getValidThroughParsed() != null
                        && getStartDateParsed().compareTo(getValidThroughParsed()) <= 0 ) {
                    validateEntitledDaysNumber();
                }
                // A missing or unparsable limit is an error only for kinds with a day limit, while
                // a negative number is rejected for any kind.
                if (getVacationKindModelParsed().isHasDayLimit() && getDayLimitParsed() == null) {
                    getErrors().put("dayLimitValidation",
                            i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
                } else if (getDayLimitParsed() != null && getDayLimitParsed() < 0) {
                    getErrors().put("dayLimitValidation",
                            i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
                }
            }
        }

    }

    // the day limit may not exceed the number of days between start date and valid-through date (inclusive)
    private boolean validateEntitledDaysNumber() {
        LocalDate firstDate = DateConverter.stringToLocalDate(startDate);
        LocalDate secondDate = DateConverter.stringToLocalDate(validThrough);
        // Both ends count: from the 1st to the 10th of a month, between gives 9, so the span is 10
        // days; a limit of 10 passes and 11 is rejected.
        long days = ChronoUnit.DAYS.between(firstDate, secondDate) + 1;
        Integer limit = getDayLimitParsed();
        if(limit != null && limit > days) {
            getErrors().put("dayLimitValidation",
                    i18nHelper.getText("vacationmanager.action.error.day.limit.greater.than.buisness", days));
            // doValidation ignores the return value; the entry in the error map is what reports
            // the failure.
            return false;
        }
        return true;
    }

    public String getUsersToEdit() {
        return usersToEdit;
    }

    public void setUsersToEdit(String usersToEdit) {
        this.usersToEdit = usersToEdit;
        // The user list is resolved as soon as the string is set, so this setter must run before
        // doDefault or doExecute iterate usersToEditList.
        this.usersToEditList = vacationManagementService.getUsersFromSemicolonDividedString(this.usersToEdit);
    }

    public List<ApplicationUser> getUsersToEditList() {
        return usersToEditList;
    }

    public String getDaysToAdd() {
        return daysToAdd;
    }

    public void setDaysToAdd(String daysToAdd) {
        this.daysToAdd = daysToAdd;
        daysToAddMap = new HashMap<>();
        // Turns "3=5;7=2" into {3=5, 7=2}. An entry that is not two integers around "=", such as
        // "x=2" or "7", is dropped by the empty catch, and a repeated id keeps its last value.
        String[] splitData = daysToAdd.split(";");
        for (String data : splitData) {
            try {
                String[] info = data.split("=");
                Integer typeId = Integer.parseInt(info[0]);
                Integer value = Integer.parseInt(info[1]);

                daysToAddMap.put(typeId, value);
            } catch (Exception ex) {
            }
        }
    }

    public Integer getPeriodDefinitionValue() {
        // Uses the model cached by doDefault, doValidation or doExecute; returns null when the
        // kind has no period definition.
        if (vacationKindModel.getPeriodDefinition() != null) {
            return vacationKindModel.getPeriodDefinition().getValue();
        }
        return null;
    }

    public List<VacationKindModel> getVacationKinds() {
        return vacationManagementService.getVacationKindService().getAll();
    }
    
    public Integer getEntitledDays(ApplicationUser user, VacationKindModel vacationKind) {
        // Today's date is passed as both ends of the queried range; the carry-over and used-day
        // getters below do the same.
        return userVacationDaysService.getAllEntitledDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }
    
    public Integer getCarryOverDays(ApplicationUser user, VacationKindModel vacationKind) {
        return userVacationDaysService.getAllCarryOverDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }
    
    public Integer getUsedDays(ApplicationUser user, VacationKindModel vacationKind) {
        return userVacationDaysService.getAllUsedDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public String getVacationKind() {
        return vacationKind;
    }

    public void setVacationKind(String vacationKind) {
        this.vacationKind = vacationKind;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    public String getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(String dayLimit) {
        this.dayLimit = dayLimit;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public Integer getVacationKindParsed() {
        Integer id = null;
        try {
            // Any parse failure, including a null or blank kind, yields null instead of an
            // exception.
            id = Integer.parseInt(vacationKind);
        } catch (Exception ex) {
            return null;
        }
        return id;
    }

    public VacationKindModel getVacationKindModelParsed() {
        Integer id = getVacationKindParsed();
        if (id == null) {
            return null;
        }
        // Each call queries the vacation kind service again; the result is not cached in a field
        // here.
        return vacationManagementService.getVacationKindService().getById(id);
    }

    public Date getStartDateParsed() {
        // doValidation treats a null result as an invalid date.
        return DateConverter.stringToDate(startDate);
    }

    public Date getValidThroughParsed() {
        return DateConverter.stringToDate(validThrough);
    }

    public Integer getDayLimitParsed() {
        Integer num = null;
        try {
            // A null or non-numeric limit gives null, which doValidation reports as an error only
            // for kinds with a day limit.
            num = Integer.parseInt(dayLimit);
        } catch (Exception ex) {
            return null;
        }
        return num;
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public void setIssueTypeId(String issueTypeId) {
        this.issueTypeId = issueTypeId;
    }

    public VacationKindModel getVacationKindModel() {
        return vacationKindModel;
    }
    
    public String getBtnAddVal() {
        return btnAddVal;
    }
    
    public String getAvatarUrl(ApplicationUser user) {
        // The small avatar's URL is resolved as seen by the logged-in user.
        return avatarService.getAvatarAbsoluteURL(this.getLoggedInUser(),
                user, Avatar.Size.SMALL).toString();
    }
}
