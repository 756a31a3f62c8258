/*
 * Checks day accounting for a user's vacation: a request longer than the period's remaining days
 * is refused, a fitting one is booked with a document, and cancelling returns the days once. State
 * comes from setUpWithDefinition for alice in the current year, and the inherited kind is the
 * vacation kind used for every call.
 */
package pl.com.tt.apdc.vacationmanager.uservacation;

import com.atlassian.jira.issue.MutableIssue;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserVacationDaysTest extends PluginTestBase {

    @Test
    public void usingMoreDaysThanThePeriodHoldsIsRefusedAndCancellingGivesThemBack() throws Exception {
        int year = LocalDate.now().getYear();
        setUpWithDefinition("alice", year);
        UserVacationService service = get(UserVacationService.class);
        // The Monday of the week containing Feb 1, plus one week: in 2025, Feb 1 is a Saturday,
        // which gives Jan 27 and then Feb 3.
        LocalDate monday = LocalDate.of(year, 2, 1).with(DayOfWeek.MONDAY).plusWeeks(1);

        MutableIssue tooLong = fileRequest("alice", monday, monday.plusWeeks(6), 31.0);
        // 31 days exceed the period's total, which is 26 because 5 used plus 21 available below.
        assertFalse(service.useDays(tooLong.getReporter(), tooLong, kind, monday, monday.plusWeeks(6)));
        MutableIssue week = fileRequest("alice", monday, monday.plusDays(6), 5.0);
        assertTrue(service.useDays(week.getReporter(), week, kind, monday, monday.plusDays(6)));
        UserVacationInstanceModel instance = get(UserVacationInstanceService.class).getForIssueId(week.getId());
        // A Monday-to-Sunday request counts as 5 days, the value filed with it.
        assertEquals(Integer.valueOf(5), instance.getUsedDays());
        assertEquals(Integer.valueOf(21), instance.getAvailableDays());
        assertEquals(1, get(VacationDocumentService.class).getByVacationInstance(instance).size());

        // Cancelling 5 days resets used days to 0 and deletes the request's document.
        assertTrue(service.cancelVacation(week, 5));
        assertEquals(Integer.valueOf(0), get(UserVacationInstanceService.class).getById(instance.getId()).getUsedDays());
        assertTrue(get(VacationDocumentService.class).getByVacationInstance(instance).isEmpty());
        // A second cancel of the same request returns false.
        assertFalse(service.cancelVacation(week, 5));
    }
}
