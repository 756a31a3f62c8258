/*
 * Personal statistics view that reuses StatisticsUser with the same three services. It only
 * changes who may view it: users in the USERS group.
 */
package pl.com.tt.apdc.vacationmanager.usermanagement.action;

import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.StatisticsUser;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

public class StatisticsPersonal extends StatisticsUser {

    @Autowired
    public StatisticsPersonal(UserManagementService userManagementService,
            @ComponentImport AvatarService avatarService, VacationManagementService vacationManagementService) {
        super(userManagementService, avatarService, vacationManagementService);
    }

    /**
     * The group test goes through the static VacationManagerUserPermissions helper rather than the
     * injected UserManagementService.
     */
    @Override
    public boolean hasPermissionsToView() {
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.USERS);
    }

}
