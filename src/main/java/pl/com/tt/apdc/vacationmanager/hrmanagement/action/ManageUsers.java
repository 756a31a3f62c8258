/*
 * Manages membership of one vacation group, which is the users group unless a subclass calls
 * setGroup. setUserNames binds the form text and splits it on commas into trimmed names. validate
 * checks those names. doExecute then adds each listed name not yet in the group, or removes the
 * single user named by the whole text. Results are reported through successMessage, and the form
 * text is cleared after a successful change.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

import webwork.action.ResultException;

/**
 * Action that supports the ability to manage Users
 */
public class ManageUsers extends ActionSupport {

    /**
     * Group that getUsers lists and that add and remove change; the constructor sets it to users.
     */
    private UserGroup group;

    protected final I18nHelper i18nHelper;
    protected final UserManagementService userManagementService;
    protected final AvatarService avatarService;

    private String userNames;

    /**
     * Trimmed comma-separated parts of userNames, rebuilt on each setUserNames call; the add
     * branch uses this list, while remove uses the whole userNames text.
     */
    private List<String> userNamesList;
    private String successMessage;

    @Autowired
    public ManageUsers(@ComponentImport I18nHelper i18nHelper, UserManagementService userManagementService, @ComponentImport AvatarService avatarService) {
        this.i18nHelper = i18nHelper;
        this.userManagementService = userManagementService;
        this.avatarService = avatarService;
        this.userNamesList = new LinkedList<>();
        setGroup(UserGroup.USERS);
    }

    protected void setGroup(UserGroup group) {
        this.group = group;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Visible to HR group members, and then only when the configuration allows HR to manage
        // users.
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR) && configurationService.getCanHrManageUsers();
    }

    @Override
    protected void validate() throws ResultException {
        if (getAction() != null) {
            if (getAction().equalsIgnoreCase("add")) {
                // An add needs non-blank text. If the whole text is not one existing user name,
                // each comma part is checked and the missing ones are reported together. A text
                // that is itself one user name passes without splitting.
                if (userNames == null || userNames.trim().length() <= 0) {
                    getErrors().put("error", i18nHelper.getText("vacationmanager.error.manage.add.user.not.entered"));
                } else if (getUserObject() == null) {
                    List<String> incorrectUsers = getIncorrectUsers();
                    if (incorrectUsers.size() > 0) {
                        String incorrectUserNames = "";
                        // Joins the missing names with ", " and leaves no trailing separator.
                        // Example: parts a, b, c with b and c missing give "b, c".
                        for (int i = 0; i < incorrectUsers.size(); i++) {
                            incorrectUserNames += incorrectUsers.get(i);
                            if (i < incorrectUsers.size() - 1) {
                                incorrectUserNames += ", ";
                            }
                        }
                        getErrors().put("error", i18nHelper.getText("vacationmanager.error.manage.add.user.not.exist", incorrectUserNames));
                    }
                }
            } else if (getAction().equalsIgnoreCase("remove")) {
                // Remove takes the whole text as one user name, so a comma list fails here unless
                // some user has exactly that name.
                if (getUserObject() == null) {
                    getErrors().put("error", i18nHelper.getText("vacationmanager.error.manage.remove.user.not.exist", this.userNames));
                }
            }
        }
        super.validate();
    }

    /**
     * Collects, in input order, each part for which the user manager returns null.
     */
    private List<String> getIncorrectUsers() {
        List<String> incorrectUsers = new LinkedList<>();
        for (String userName : userNamesList) {
            if (getUserManager().getUserByName(userName) == null) {
                incorrectUsers.add(userName);
            }
        }
        return incorrectUsers;
    }

    @Override
    public String doDefault() throws Exception {
        super.doDefault();
        return "success";
    }

    @Override
    public String doExecute() throws Exception {
        if (getAction() != null) {
            if (getAction().equalsIgnoreCase("add")) {
                try {
                    successMessage = "";
                    // Users already in the group are skipped and left out of the message; each
                    // added name is appended followed by ", ".
                    for (String name : userNamesList) {
                        ApplicationUser user = getUserManager().getUserByName(name);
                        if (!userManagementService.isUserInGroup(user, this.group)) {
                            userManagementService.addUserToGroup(user, this.group);
                            successMessage += name + ", ";
                        }
                    }
                    userNames = "";
                    // With nothing added, the nothing-to-add text is used; otherwise the trailing
                    // ", " is cut before the list goes into the message. Example: adding a and c
                    // builds "a, c, " and then "a, c".
                    if (successMessage.length() <= 0) {
                        successMessage = i18nHelper.getText("vacationamanger.action.manage.users.success.nothing.to.add");
                    } else {
                        successMessage = successMessage.substring(0, successMessage.length() - 2);
                        successMessage = i18nHelper.getText("vacationamanger.action.manage.users.success.added", successMessage);
                    }
                    // The add branch returns success itself and does not reach super.doExecute().
                    return "success";
                } catch (OperationFailedException e) {
                    e.printStackTrace();
                    return "error";
                }
            } else if (getAction().equalsIgnoreCase("remove")) {
                try {
                    userManagementService.removeUserFromGroup(this.getUserObject(), this.group);
                    // The message is built before userNames is cleared, because getUserObject
                    // looks the user up by that text.
                    this.successMessage = i18nHelper.getText("vacationamanger.action.manage.users.success.removed", getUserObject().getName());
                    userNames = "";
                } catch (OperationFailedException e) {
                    e.printStackTrace();
                    return "error";
                }
            }
        }
        // Remove and any unrecognised action fall through to the parent execute.
        return super.doExecute();
    }

    public List<ApplicationUser> getUsers() {
        return userManagementService.getVacationUsersInGroup(group);
    }

    public String getUserNames() {
        return userNames;
    }

    /**
     * Example: " a , b" becomes the parts "a" and "b", while userNames keeps the untrimmed text
     * that getUserObject uses.
     */
    public void setUserNames(String userNames) {
        this.userNames = userNames;
        String[] usersArray = userNames.split(",");
        this.userNamesList = new LinkedList<>();
        for (String userName : usersArray) {
            userNamesList.add(userName.trim());
        }
    }

    /**
     * Looks up the entire userNames text as one user name, without trimming or splitting.
     */
    public ApplicationUser getUserObject() {
        return getUserManager().getUserByName(this.userNames);
    }

    public String getAvatarUrl(ApplicationUser user) {
        return avatarService.getAvatarAbsoluteURL(getLoggedInUser(), user, Avatar.Size.SMALL).toString();
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public boolean isLoggedUserInGroup(String group) {
        // UserGroup.valueOf needs the exact constant name and throws IllegalArgumentException for
        // any other string.
        return userManagementService.isUserInGroup(getLoggedInUser(), UserGroup.valueOf(group));
    }
}
