/*
 * Covers free days and workdays. The REST endpoint and the holiday screen each refuse a caller in
 * a different way, and the week can be stored through the screen. HolidayManagementService counts
 * workdays by leaving out weekends, one-off free days and yearly free days, whatever year those
 * yearly days were entered for. Free days are edited and removed by entity id, and an id that is
 * gone throws OperationFailedException.
 */
package pl.com.tt.apdc.vacationmanager.holiday;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.PluginHost;
import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.holiday.action.ManageHolidays;
import pl.com.tt.apdc.vacationmanager.holiday.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class HolidayManagementTest extends PluginTestBase {

    private static final String MANAGE_HOLIDAYS = "pl.com.tt.apdc.vacationmanager.holiday.action.ManageHolidays";

    @Test
    public void restCallsAreRefusedByTheLicenceCheck() throws Exception {
        host.login("hr");
        PluginHost.RestResult result = host.rest("GET", "/rest/vacation-manager/1.0/holiday-management/days-count?startDate=2025-01-06", null);
        assertEquals(401, result.status);
        assertEquals("{\"errors\":[{\"type\":0,\"message\":\"Invalid license\"}]}", result.entity);
    }

    @Test
    public void manageHolidaysAnswersInvalidPermissionsOutsideTheHrGroup() throws Exception {
        get(ConfigurationService.class).setGroupNameHr("vacation-hr");
        host.login("alice");
        PluginHost.ActionResult result = host.action(MANAGE_HOLIDAYS, Map.of(), Map.of());
        assertEquals("invalid-permissions", result.result);
        assertTrue(result.view.contains("Invalid permissions"));
        host.login("hr");
        assertEquals("invalid-license", host.action(MANAGE_HOLIDAYS, Map.of(), Map.of()).result);
    }

    @Test
    public void workdaysCountLeavesOutWeekendsAndFreeDays() throws Exception {
        HolidayManagementService service = get(HolidayManagementService.class);
        // Entered for 2020 but yearly, so it also removes 1 May 2025.
        service.addFreeDay(LocalDate.of(2020, 5, 1), true, "Labour Day");
        // One-off, Tuesday 6 May 2025.
        service.addFreeDay(LocalDate.of(2025, 5, 6), false, "Company day");
        // Monday 28 April to Sunday 4 May 2025: the weekend and the yearly 1 May leave 4.
        assertEquals(Integer.valueOf(4), service.getWorkdaysCount(LocalDate.of(2025, 4, 28), LocalDate.of(2025, 5, 4)));
        // Monday 5 to Thursday 8 May 2025 is 4 weekdays, and the one-off Tuesday leaves 3.
        assertEquals(Integer.valueOf(3), service.getWorkdaysCount(LocalDate.of(2025, 5, 5), LocalDate.of(2025, 5, 8)));
        // The yearly day from 2020 still applies in 2031, so the one-day range has no workday.
        assertEquals(Integer.valueOf(0), service.getWorkdaysCount(LocalDate.of(2031, 5, 1), LocalDate.of(2031, 5, 1)));
    }

    @Test
    public void yearlyFreeDaysCountInARangeOverNewYearAndInEachYearOfALongerOne() throws Exception {
        HolidayManagementService service = get(HolidayManagementService.class);
        // New Year is yearly from 2020, and 30 December 2026 is a one-off.
        service.addFreeDay(LocalDate.of(2020, 1, 1), true, "New Year");
        service.addFreeDay(LocalDate.of(2026, 12, 30), false, "Company day");
        LocalDate start = LocalDate.of(2026, 12, 28), end = LocalDate.of(2027, 1, 3);
        // 28 December 2026 is a Monday. Leaving out Wednesday the 30th, Friday 1 January and the
        // weekend of 2 and 3 January leaves Monday, Tuesday and Thursday.
        assertEquals(Integer.valueOf(3), service.getWorkdaysCount(start, end));
        assertEquals(List.of(LocalDate.of(2026, 12, 30), LocalDate.of(2027, 1, 1), LocalDate.of(2027, 1, 2),
                LocalDate.of(2027, 1, 3)), service.getFreeDays(start, end));
        // 2026 has 261 weekdays, less New Year (a Thursday) and the 30 December Wednesday, which
        // makes 259. 2027 has 261 weekdays, less New Year (a Friday), which makes 260. Together
        // that is 519.
        assertEquals(Integer.valueOf(519), service.getWorkdaysCount(LocalDate.of(2026, 1, 1), LocalDate.of(2027, 12, 31)));
    }

    @Test
    public void updateWorkdaysStoresTheWeekAndReturnsToTheReferer() throws Exception {
        host.login("hr");
        // Days 1 to 4 are the only workdays sent; the referer header is where the screen returns
        // to.
        PluginHost.ActionRequest request = host.prepare(MANAGE_HOLIDAYS,
                Map.of("workday", new String[]{"1", "2", "3", "4"}), Map.of("referer", "/jira/holidays"));
        assertEquals("none", ((ManageHolidays) request.action).doUpdateWorkdays());
        assertEquals("/jira/holidays", request.redirect());
        assertEquals(Integer.valueOf(4), get(HolidayManagementService.class)
                .getWorkdaysCount(LocalDate.of(2025, 1, 6), LocalDate.of(2025, 1, 12)));
        assertFalse(((ManageHolidays) request.action).getWorkdays().get(5));
    }

    @Test
    public void freeDaysAreEditedAndRemovedByIdOnly() throws Exception {
        HolidayManagementService service = get(HolidayManagementService.class);
        HolidayDataModel day = service.addFreeDay(LocalDate.of(2025, 5, 1), false, "Labour Day");
        HolidayDataModel edited = service.editFreeDay(day.getEntityId(), LocalDate.of(2025, 5, 3), "Constitution Day", true);
        // A day made yearly is stored under the year 1800, with only month and day kept.
        assertEquals(LocalDate.of(1800, 5, 3), edited.getDate());
        // The edit moves the day from the one-off list to the yearly one.
        assertEquals(1, service.getAllFreeDaysYearly().size());
        assertTrue(service.getAllFreeDaysWithoutYearly().isEmpty());
        service.removeFreeDay(day.getEntityId());
        assertTrue(service.getAllFreeDays().isEmpty());
        // Once removed, the id is unknown to both edit and remove, and each throws.
        assertThrows(OperationFailedException.class, () -> service.editFreeDay(day.getEntityId(), LocalDate.of(2025, 5, 3), "", false));
        assertThrows(OperationFailedException.class, () -> service.removeFreeDay(day.getEntityId()));
    }
}
