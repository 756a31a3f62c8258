/*
 * Reuses the ManageUsers add and remove flow for the supervisors group. Viewing needs HR
 * membership plus the configuration switch that lets HR manage supervisors.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

/**
 * This action supports the ability to manage Supervisors
 *
 */
public class ManageSupervisors extends ManageUsers {

    @Autowired
    public ManageSupervisors(@ComponentImport I18nHelper i18nHelper, UserManagementService userManagementService, @ComponentImport AvatarService avatarService) {
        super(i18nHelper, userManagementService, avatarService);
        // Must run after super(...), whose constructor sets the users group; this last call
        // decides which group the add and remove actions change.
        setGroup(UserGroup.SUPERVISORS);
    }

    @Override
    public boolean hasPermissionsToView() {
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR) && configurationService.getCanHrManageSupervisors();
    }

    @Override
    public boolean isLoggedUserInGroup(String group) {
        return userManagementService.isUserInGroup(getLoggedInUser(), UserGroup.valueOf(group));
    }
}
