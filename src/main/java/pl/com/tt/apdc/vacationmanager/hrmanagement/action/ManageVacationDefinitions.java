/*
 * HR page for vacation definitions. It lists the users group and the vacation kinds, and for each
 * user and kind it shows entitled, carry-over and used days and whether an instance exists, all
 * for the current date. doAddUser puts a user, found by key, into the users group.
 * doAddUserVacationDefinition builds a definition from the form fields and hands it to the user
 * vacation manager. doDetails redirects to the recurring or one-time details page according to the
 * kind's type.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

@Scanned
public class ManageVacationDefinitions extends ActionSupport {

    private final VacationManagementService vacationManagementService;
    private final UserManagementService userManagementService;
    private final AvatarService avatarService;
    private final UserVacationDaysService userVacationDaysService;

    private String vacationTypeToAdd;
    private String issueTypeToAdd;
    /**
     * Read as a user key by doAddUser and doAddUserVacationDefinition, and forwarded unchanged as
     * the userId parameter by doDetails.
     */
    private String userToAdd;
    /**
     * Parsed as a numeric kind id in doDetails but compared with issue type ids in
     * doAddUserVacationDefinition.
     */
    private String vacationKindId;
    private Integer dayLimit;
    /**
     * startDate and validThrough arrive as text and are parsed as yyyy-MM-dd when a definition is
     * added.
     */
    private String startDate;
    private String validThrough;

    @Autowired
    public ManageVacationDefinitions(UserManagementService userManagementService,
                                     @ComponentImport AvatarService avatarService,
                                     VacationManagementService vacationManagementService,
                                     UserVacationDaysService userVacationDaysService) {
        this.vacationManagementService = vacationManagementService;
        this.userManagementService = userManagementService;
        this.avatarService = avatarService;
        this.userVacationDaysService = userVacationDaysService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR);
    }

    @Override
    protected String doExecute() throws Exception {
        return super.doExecute();
    }

    public String doDetails() throws Exception {
       // Integer.valueOf throws NumberFormatException for a non-numeric vacationKindId before any
       // lookup happens.
       VacationKindModel providedKind = vacationManagementService.getVacationKindService().getById(Integer.valueOf(vacationKindId));
       if(providedKind.getVacationKindType() == VacationKindType.RECURRING){
           // The target page receives the kind id, and userToAdd as userId; the recurring details
           // action binds userId to a Long, so the value must be numeric there.
           return getRedirect(
                   "pl.com.tt.apdc.vacationmanager.hrmanagement.action.DetailsRecurringVacation!default.jspa?vacationKindId="
                           + vacationKindId
                           + "&userId="
                           + userToAdd
           );
       } else if (providedKind.getVacationKindType() == VacationKindType.ONE_TIME){
           return getRedirect(
                   "pl.com.tt.apdc.vacationmanager.hrmanagement.action.DetailsOneTimeVacation!default.jspa?vacationKindId="
                           + vacationKindId
                           + "&userId="
                           + userToAdd
           );
       }
       // Any other kind type returns success without a redirect.
       return "success";
    }

    public String doAddUser() {
        try {
            // The user is looked up by key and added to the users group; a failure prints the
            // stack trace and returns error.
            ApplicationUser user = vacationManagementService.getUserManager().getUserByKey(this.userToAdd);
            userManagementService.addUserToGroup(user, UserGroup.USERS);
            return "success";
        } catch (OperationFailedException e) {
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * Returns success whenever no exception is thrown; exceptions from the lookup, the date
     * parsing path or the manager propagate to the caller.
     */
    public String doAddUserVacationDefinition() {
        UserVacationDefinitionModel userVacationDefinitionModel = null;

        // A kind is chosen when its issue type id equals vacationKindId. If none matches, null
        // reaches addVacationDefinitionToUser.
        for (VacationKindModel model : getVacationKinds()) {
            // If several kinds share that issue type id, the last one in getAll order wins, since
            // each match overwrites the model built before it.
            if (model.getIssueTypeId().equals(vacationKindId)) {
                userVacationDefinitionModel = new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                        .userKey(vacationManagementService.getUserManager().getUserByKey(this.userToAdd).getKey())
                        .dayLimit(this.dayLimit)
                        .startDate(stringToDate(this.startDate, "yyyy-MM-dd"))
                        .validThrough(stringToDate(this.validThrough, "yyyy-MM-dd"))
                        .vacationKindModel(model)
                        .build();
            }
        }

        vacationManagementService.getUserVacationManager().addVacationDefinitionToUser(userVacationDefinitionModel);

        return "success";
    }

    /**
     * Uses contains, so any value with "on" anywhere inside it counts as checked.
     */
    private Boolean checkBoxToBoolean(String checkBoxResult) {
        if (checkBoxResult.contains("on")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null input gives null. A parse failure prints the stack trace and also gives null, so
     * callers cannot tell the two apart. SimpleDateFormat is lenient by default, so an
     * out-of-range day or month rolls over instead of failing, and text after a valid date is
     * ignored.
     */
    private Date stringToDate(String dateString, String dateFormat) {
        if (dateString == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        try {
            return formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    public Boolean checkIfHasDefinitions(Integer vacationKindId, String user) {
        // True when at least one definition exists for the given user key and kind id; the whole
        // list is fetched to count it.
        return vacationManagementService.getUserVacationDefinitionService().getByUserKeyAndVacationKind(user, vacationKindId).size() > 0;
    }

    public List<ApplicationUser> getUsers() {
        // Lists vacation users in the users group, the same group doAddUser adds to.
        return userManagementService.getVacationUsersInGroup(UserGroup.USERS);
    }

    public String getUserToAdd() {
        return userToAdd;
    }

    public void setUserToAdd(String userToAdd) {
        this.userToAdd = userToAdd;
    }

    public String getVacationTypeToAdd() {
        return vacationTypeToAdd;
    }

    public void setVacationTypeToAdd(String vacationTypeToAdd) {
        this.vacationTypeToAdd = vacationTypeToAdd;
    }

    public String getIssueTypeToAdd() {
        return issueTypeToAdd;
    }

    public void setIssueTypeToAdd(String issueTypeToAdd) {
        this.issueTypeToAdd = issueTypeToAdd;
    }

    public Collection<IssueType> getIssueTypes() {
        // Issue types of the project whose key the configuration service holds.
        return getProjectManager().getProjectByCurrentKey(configurationService.getProjectKey()).getIssueTypes();
    }

    public Integer getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(Integer dayLimit) {
        this.dayLimit = dayLimit;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    public List<VacationKindModel> getVacationKinds() {
        return vacationManagementService.getVacationKindService().getAll();
    }

    public Integer getEntitledDays(ApplicationUser user, VacationKindModel vacationKind) {
        // Passes today's date for both date arguments; the carry-over, used-days and instance
        // checks below do the same.
        return userVacationDaysService.getAllEntitledDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public Integer getCarryOverDays(ApplicationUser user, VacationKindModel vacationKind) {
        return userVacationDaysService.getAllCarryOverDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public Integer getUsedDays(ApplicationUser user, VacationKindModel vacationKind) {
        return userVacationDaysService.getAllUsedDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public Boolean getHasAnyInstance(ApplicationUser user, VacationKindModel vacationKind) {
        return vacationManagementService.getUserVacationService().isThereAnyVacationInstance(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public String getVacationKindId() {
        return vacationKindId;
    }

    public void setVacationKindId(String vacationKindId) {
        this.vacationKindId = vacationKindId;
    }

    public String getAvatarUrl(ApplicationUser user) {
        // Absolute URL of the given user's small avatar, requested on behalf of the logged-in
        // user.
        return avatarService.getAvatarAbsoluteURL(getLoggedInUser(), user, Avatar.Size.SMALL).toString();
    }

    public boolean isLoggedUserInGroup(String group) {
        return userManagementService.isUserInGroup(getLoggedInUser(), UserGroup.valueOf(group));
    }
}
