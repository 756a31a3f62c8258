/*
 * Serves an HR-only statistics page organised by vacation kind. Access is decided by
 * hasPermissionsToView, which checks membership in the HR group. The getters feed the page with
 * the configured project's issue types, the list of vacation kinds, the USERS group members and
 * their avatar URLs, and the periods to offer for each kind. getValidPeriodsForVacationKind
 * depends on getMinMaxDatesForVacationKind for the span that the stored instances cover. The
 * injected services are the only state, and every call shares them.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

@Scanned
@SuppressWarnings({"MethodCanBeVariableArityMethod", "MethodMayBeStatic"})
public class StatisticsVacationKind extends ActionSupport {
    private final UserManagementService userManagementService;
    private final VacationManagementService vacationManagementService;
    private final AvatarService avatarService;

    @Autowired
    public StatisticsVacationKind(
            @ComponentImport AvatarService avatarService,
            VacationManagementService vacationManagementService,
            UserManagementService userManagementService
    ) {
        this.vacationManagementService = vacationManagementService;
        this.avatarService = avatarService;
        this.userManagementService = userManagementService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR);
    }

    // Looks up the project by the key held in the configuration service and returns the issue
    // types attached to it.
    public Collection<IssueType> getIssueTypes() {
        return getProjectManager().getProjectByCurrentKey(configurationService.getProjectKey()).getIssueTypes();
    }

    // Takes all instances of the kind between the two fixed bounds and collapses them into one
    // PeriodDates. Its start is the earliest instance start and its end is the latest instance
    // end.
    public PeriodDates getMinMaxDatesForVacationKind(VacationKindModel vacationKind) {
        return vacationManagementService.getUserVacationInstanceService().getMinMaxDatesOfInstances(
                vacationManagementService.getUserVacationInstanceService().getInstances(
                        vacationKind, LocalDate.of(1800, 1, 1), LocalDate.of(2100, 1, 1)));
    }

    public List<VacationKindModel> getVacationKinds() {
        return vacationManagementService.getVacationKindService().getAll();
    }

    // The first period, the one holding the earliest start, is added unconditionally. Each later
    // period is found from the day after the previous end and is added only while its end does not
    // pass the latest instance end. Example with monthly periods and instances spanning three full
    // months: three periods are returned, and the fourth month ends past the limit and ends the
    // loop.
    public List<PeriodDates> getValidPeriodsForVacationKind(VacationKindModel vacationKind) {
        List<PeriodDates> periods = new ArrayList<>();
        PeriodDates minMaxDates = getMinMaxDatesForVacationKind(vacationKind);
        LocalDate currDate = minMaxDates.getStartDate();
        PeriodDates currPeriod = vacationKind.getPeriodDefinition().getPeriodDates(currDate);
        do {
            periods.add(currPeriod);
            currDate = currPeriod.getEndDate().plusDays(1);
            currPeriod = vacationKind.getPeriodDefinition().getPeriodDates(currDate);
        } while (currPeriod.getEndDate().isBefore(minMaxDates.getEndDate()) ||
                currPeriod.getEndDate().isEqual(minMaxDates.getEndDate()));
        return periods;
    }

    // Produces a year-month-day string. Month and day always have two digits, so month 11 and day
    // 2 give 11 and 02, while the year is written as is.
    public String parseDate(LocalDate date) {
        return date.getYear() + "-" + String.format("%02d", date.getMonthValue()) + "-" + String.format("%02d", date.getDayOfMonth());
    }

    public List<ApplicationUser> getUsers() {
        return userManagementService.getVacationUsersInGroup(UserGroup.USERS);
    }

    // The URL is resolved for the logged-in user as viewer and asks for the small avatar size.
    public String getAvatarUrl(ApplicationUser user) {
        return avatarService.getAvatarAbsoluteURL(getLoggedInUser(), user, Avatar.Size.SMALL).toString();
    }

    // The group name must equal a UserGroup constant exactly, or valueOf throws
    // IllegalArgumentException.
    public boolean isLoggedUserInGroup(String group) {
        return userManagementService.isUserInGroup(getLoggedInUser(), UserGroup.valueOf(group));
    }
}
