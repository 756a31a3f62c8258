/*
 * Declares vacation actions for a user and vacation kind over a date range: checking whether any
 * instance, or any valid instance, exists; using days against an issue; cancelling an issue's
 * vacation, given either the Issue or its id, with a day count; and validating a period, with the
 * outcome reported as a String.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;

public interface UserVacationService {

    boolean isThereAnyVacationInstance(ApplicationUser user,
                                       VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);

    boolean isThereAnyValidVacationInstance(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);

    boolean useDays(ApplicationUser user, Issue issue, VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);

    boolean cancelVacation(Issue issue, int days);

    boolean cancelVacation(Long issueId, int days);

    String validateVacationPeriod(ApplicationUser user, VacationKindModel vacationKind, Issue issue, LocalDate startDate, LocalDate endDate);
}
