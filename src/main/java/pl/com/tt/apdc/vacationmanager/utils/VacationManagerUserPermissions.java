/*
 * Gives static access to the logged-in user and to group membership checks. The group checks
 * delegate to a user management service that the Spring-created instance stores in a static field.
 */
package pl.com.tt.apdc.vacationmanager.utils;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;

@Component
public class VacationManagerUserPermissions {

    /**
     * Static so the static methods can reach it; it stays null until Spring constructs this bean,
     * so the group checks depend on that having happened first.
     */
    private static UserManagementService userManagementService;

    @Autowired
    public VacationManagerUserPermissions(UserManagementService userManagementService) {
        VacationManagerUserPermissions.userManagementService = userManagementService;
    }

    /**
     * Reads the current user from Jira's authentication context and does not use the injected
     * service.
     */
    public static ApplicationUser getLoggedInUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
    }

    public static boolean isUserInGroup(ApplicationUser user, UserGroup group) {
        return userManagementService.isUserInGroup(user, group);
    }

    public static boolean isUserInGroup(UserGroup group) {
        return userManagementService.isLoggedUserInGroup(group);
    }

}
