/*
 * Declares per-user vacation day figures for one vacation kind over a date range: totals of
 * available, entitled, carried-over and used days, a day count for the period, and reserved days
 * summed from Jira issues of a named type. Only the reserved-day lookup declares a checked
 * exception, OperationFailedException; the int methods declare none.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;

public interface UserVacationDaysService {
    int getAllAvailableDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end);

    int getAllEntitledDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end);

    int getAllCarryOverDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end);

    int getAllUsedDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end);

    int getVacationDaysCount(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end);

    /**
     * issueTypeName is matched as a Jira issue type name; a non-null filterIssueId leaves that
     * issue out of the total.
     */
    long getReservedDaysBetween(ApplicationUser user, String issueTypeName, LocalDate startDate, LocalDate endDate, Long filterIssueId) throws OperationFailedException;
}
