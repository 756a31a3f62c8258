/*
 * Checks how HR and users see vacation statistics. defineLeaveForAliceAndBob has the admin add a
 * recurring "Leave" kind of 26 days per calendar year, then has hr give alice and bob definitions
 * from New Year. The details screen, the user statistics REST call, the instance service and the
 * statistics screens must all show the current period. The REST payload and the expected free days
 * use epoch milliseconds from DateConverter. Screens refused by the host's licence check are run
 * as actions directly.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import host.PluginHost;
import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.DetailsRecurringVacation;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.StatisticsUser;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.StatisticsVacationKind;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatisticsTest extends PluginTestBase {

    private static final String HR_ACTIONS = "pl.com.tt.apdc.vacationmanager.hrmanagement.action.";
    private static final String PERSONAL = "pl.com.tt.apdc.vacationmanager.usermanagement.action.StatisticsPersonal";
    private static final String USER_STATISTICS = "/rest/vacation-manager/1.0/hrmanagement/statistics/instances/user";
    /**
     * Fixed when the class loads, so all dates below refer to the current year.
     */
    private static final int YEAR = LocalDate.now().getYear();
    private static final LocalDate NEW_YEAR = LocalDate.of(YEAR, 1, 1);
    private static final LocalDate NEW_YEARS_EVE = LocalDate.of(YEAR, 12, 31);

    private VacationKindModel kind;

    /**
     * The user's id as text, the form in which the HR screens and the REST call name users.
     */
    private String id(String name) {
        return get(UserManager.class).getUserByName(name).getId().toString();
    }

    /**
     * Epoch milliseconds through the same converter the plugin uses, so they compare equal with
     * the REST values.
     */
    private static long millis(LocalDate date) {
        return DateConverter.toDate(date).getTime();
    }

    /** The setup, a kind "Leave" added by the administrator, and its definitions added by HR for alice and bob. */
    private void defineLeaveForAliceAndBob() throws Exception {
        setUpVacationProject();
        host.login("admin");
        // A recurring kind with 12-month periods counted from 1 January 2020, so periods match
        // calendar years, each with 26 days.
        assertEquals("none", validateAndExecute(action("pl.com.tt.apdc.vacationmanager.meta.action.AddVacationKind",
                "action", "next", "issueTypeName", "Leave", "kindType", "recurring", "periodValue", "12",
                "periodStartDate", "2020-01-01", "hasDayLimit", "true", "defaultDayLimit", "26")));
        // Index 1, because the setup already made one kind and the new one follows it.
        kind = get(VacationKindService.class).getAll().get(1);
        host.login("hr");
        // Several users are given in one field, as ids joined by ";".
        PluginHost.ActionRequest add = host.prepare(HR_ACTIONS + "AddVacationDefinitions", params("action", "Add",
                "usersToEdit", id("alice") + ";" + id("bob"), "vacationKind", kind.getId().toString(),
                "startDate", NEW_YEAR.toString(), "dayLimit", "26"), Map.of());
        assertEquals("none", validateAndExecute(add.action));
    }

    /**
     * Logs in as the caller and asks for the other user's instances over the whole current year.
     */
    private PluginHost.RestResult userStatistics(String asUser, String ofUser) throws Exception {
        host.login(asUser);
        return host.rest("POST", USER_STATISTICS, "{\"userKey\":\"" + ofUser + "\",\"startDate\":" + millis(NEW_YEAR)
                + ",\"endDate\":" + millis(NEW_YEARS_EVE) + "}");
    }

    @Test
    public void definitionsGiveEachUserACurrentPeriodThatDetailsAndStatisticsShow() throws Exception {
        get(HolidayManagementService.class).addFreeDay(LocalDate.of(YEAR, 11, 11), false, "Independence Day");
        defineLeaveForAliceAndBob();
        for (String name : List.of("alice", "bob")) {
            host.login("hr");
            DetailsRecurringVacation details = action(HR_ACTIONS + "DetailsRecurringVacation",
                    "vacationKindId", kind.getId().toString(), "userId", id(name));
            assertEquals("success", details.doDefault());
            // The first instance is the current period.
            UserVacationInstanceModel current = details.getInstanceModels().get(0);
            assertEquals(NEW_YEARS_EVE, DateConverter.toLocalDate(current.getPeriodEndDate()));
            assertEquals(Integer.valueOf(26), current.getEntitledDays());

            PluginHost.RestResult result = userStatistics(name, name);
            assertEquals(200, result.status);
            JsonNode statistics = new ObjectMapper().readTree(result.entity);
            assertEquals(name, statistics.path("user").path("key").getTextValue());
            List<Long> freeDays = new ArrayList<>();
            statistics.path("freeDays").forEach(day -> freeDays.add(day.getLongValue()));
            // Weekends count as free days, so the first Saturday of the year must be listed
            // together with 11 November.
            assertTrue(freeDays.containsAll(List.of(millis(NEW_YEAR.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))),
                    millis(LocalDate.of(YEAR, 11, 11)))));
            JsonNode ofKind = statistics.path("vacationKindInstances").path(kind.getId().toString());
            assertEquals("Leave", ofKind.path("vacationKind").path("name").getTextValue());
            assertEquals(1, ofKind.path("instances").size());
            JsonNode instance = ofKind.path("instances").get(0);
            // The REST instance is the same period the details screen showed.
            assertEquals(current.getId().intValue(), instance.path("id").getIntValue());
            assertEquals(millis(NEW_YEAR), instance.path("startDate").getLongValue());
            // Nothing is used or reserved, so all 26 days are available.
            assertEquals(26, instance.path("availableDays").getIntValue());
        }
        // Another user's statistics need HR, behind the licence check.
        assertEquals(401, userStatistics("alice", "bob").status);

        // The logic of statistics/instances/vacation-kind: each member's instances of the kind in the range.
        for (ApplicationUser user : get(UserManagementService.class).getVacationUsersInGroup(UserGroup.USERS)) {
            List<UserVacationInstanceModel> instances = get(UserVacationInstanceService.class)
                    .getInstances(user, kind, NEW_YEAR, NEW_YEARS_EVE);
            assertEquals(1, instances.size());
            assertEquals(Integer.valueOf(26), instances.get(0).getEntitledDays());
        }
    }

    @Test
    public void statisticsScreensShowTheKindsPeriodsAndUsers() throws Exception {
        defineLeaveForAliceAndBob();
        // Still logged in as hr from the definition step.
        StatisticsVacationKind ofKind = action(HR_ACTIONS + "StatisticsVacationKind");
        assertEquals("success", validateAndExecute(ofKind));
        // Only the users with a definition of the kind are listed.
        assertEquals("[alice, bob]", ofKind.getUsers().stream().map(ApplicationUser::getName).collect(Collectors.toList()).toString());
        StatisticsUser ofUser = action(HR_ACTIONS + "StatisticsUser");
        assertEquals("success", validateAndExecute(ofUser));
        assertTrue(ofUser.getIssueTypes().stream().anyMatch(type -> type.getId().equals(kind.getIssueTypeId())));
        host.login("carol");
        // carol is not in the users group, so the personal statistics are refused before the
        // licence check.
        assertEquals("invalid-permissions", host.action(PERSONAL, Map.of(), Map.of()).result);
        host.login("alice");
        assertEquals("invalid-license", host.action(PERSONAL, Map.of(), Map.of()).result);
        // Run directly because the host stops alice at the licence check.
        StatisticsUser personal = action(PERSONAL);
        assertEquals("success", validateAndExecute(personal));
        PeriodDates range = personal.getMinMaxDatesForVacationKind(kind);
        assertEquals(NEW_YEAR, range.getStartDate());
        // The range covers two periods, this year and next year, ending 31 December of next year.
        assertEquals(LocalDate.of(YEAR + 1, 12, 31), range.getEndDate());
        assertEquals(List.of(NEW_YEAR, NEW_YEAR.plusYears(1)), personal.getValidPeriodsForVacationKind(kind).stream()
                .map(PeriodDates::getStartDate).collect(Collectors.toList()));
        String view = host.render("/templates/usermanagement/statistics-personal.vm", Map.of("action", personal));
        // The personal view lists the current period as "start - end".
        assertTrue(view, view.contains("<li>" + NEW_YEAR + " - " + NEW_YEARS_EVE + "</li>"));
    }
}
