/*
 * Backs an HR-only statistics page. hasPermissionsToView admits only members of the HR group. The
 * public getters supply the project's issue types, all vacation kinds, the users of the USERS
 * group with their small avatars, and a list of periods for each kind. That list comes from
 * getValidPeriodsForVacationKind, which takes the earliest start and latest end of a kind's
 * instances from getMinMaxDatesForVacationKind and walks the kind's period definition across that
 * span. The three injected services live in final fields shared by every call, and no other state
 * is kept.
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
public class StatisticsUser extends ActionSupport {
    private final VacationManagementService vacationManagementService;
    private final UserManagementService userManagementService;
    private final AvatarService avatarService;

    @Autowired
    public StatisticsUser(
            UserManagementService userManagementService,
            @ComponentImport AvatarService avatarService,
            VacationManagementService vacationManagementService
    ) {
        this.vacationManagementService = vacationManagementService;
        this.userManagementService = userManagementService;
        this.avatarService = avatarService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR);
    }

    public Collection<IssueType> getIssueTypes() {
        return getProjectManager().getProjectByCurrentKey(configurationService.getProjectKey()).getIssueTypes();
    }

    // Fetches every instance of the kind that falls between the fixed bounds below. It then
    // reduces them to one PeriodDates running from the earliest instance start to the latest
    // instance end.
    public PeriodDates getMinMaxDatesForVacationKind(VacationKindModel vacationKind) {
        return vacationManagementService.getUserVacationInstanceService().getMinMaxDatesOfInstances(
                vacationManagementService.getUserVacationInstanceService().getInstances(
                        vacationKind, LocalDate.of(1800, 1, 1), LocalDate.of(2100, 1, 1)));
    }

    public List<VacationKindModel> getVacationKinds() {
        return vacationManagementService.getVacationKindService().getAll();
    }

    // The do-while always adds the period that contains the earliest start. It then keeps adding
    // the next period while that period ends on or before the latest instance end. Each next
    // period is looked up from the day after the previous period's end, so the periods are
    // adjacent and none repeats. Example with yearly periods and instances spread over two whole
    // years: two periods are added, and the third, which ends after the latest end, stops the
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

    // Builds year-month-day with the month and day padded to two digits, so month 3 and day 5
    // become 03 and 05. The year is not padded.
    public String parseDate(LocalDate date) {
        return date.getYear() + "-" + String.format("%02d", date.getMonthValue()) + "-" + String.format("%02d", date.getDayOfMonth());
    }

    public List<ApplicationUser> getUsers() {
        return userManagementService.getVacationUsersInGroup(UserGroup.USERS);
    }

    public String getAvatarUrl(ApplicationUser user) {
        return avatarService.getAvatarAbsoluteURL(getLoggedInUser(), user, Avatar.Size.SMALL).toString();
    }

    // UserGroup.valueOf throws IllegalArgumentException when the string matches no constant, so
    // callers must pass the exact enum name.
    public boolean isLoggedUserInGroup(String group) {
        return userManagementService.isUserInGroup(getLoggedInUser(), UserGroup.valueOf(group));
    }
}
