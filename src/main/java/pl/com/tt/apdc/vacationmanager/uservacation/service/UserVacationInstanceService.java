package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;

/**
 * The periods of user vacation definitions and their days. Lists are ordered by period start and
 * may be changed by the caller. Date ranges include both ends.
 */
@Transactional
public interface UserVacationInstanceService {

    /**
     * The model's definition must be stored already.
     */
    UserVacationInstanceModel create(UserVacationInstanceModel model);

    /**
     * Writes the model's dates and days to the instance with the model's id; null when there is
     * none.
     */
    UserVacationInstanceModel update(UserVacationInstanceModel model);

    /**
     * Sets the days carried over from the period before and returns the updated instance.
     */
    UserVacationInstanceModel updateCarryOverDays(UserVacationInstanceModel model, Integer carryOverDays);

    /**
     * Adds the days to the used days; false when the instance is no longer stored.
     */
    boolean useDays(UserVacationInstanceModel model, int days);

    /**
     * Takes the days off the used days again; false when the instance is no longer stored.
     */
    boolean restoreDays(UserVacationInstanceModel model, int days);

    /**
     * Null for an unknown id.
     */
    UserVacationInstanceModel getById(Integer id);

    List<UserVacationInstanceModel> getInstances(Integer definitionId);

    List<UserVacationInstanceModel> getByDefinition(UserVacationDefinitionModel definition);

    /**
     * The user's instances of the kind whose period shares at least one day with the range.
     */
    List<UserVacationInstanceModel> getInstances(ApplicationUser user, VacationKindModel vacationKind,
            LocalDate startDate, LocalDate endDate);

    /**
     * All users' instances of the kind whose period shares at least one day with the range.
     */
    List<UserVacationInstanceModel> getInstances(VacationKindModel vacationKind, LocalDate startDate,
            LocalDate endDate);

    /**
     * The first of the user's instances of the kind whose period holds the whole range, or null.
     */
    UserVacationInstanceModel getInstanceBetweenDates(ApplicationUser user, VacationKindModel vacationKind,
            LocalDate startDate, LocalDate endDate);

    /**
     * As getInstanceBetweenDates, but for a kind with a day limit the instance must also have at
     * least as many available days as the range has workdays.
     */
    UserVacationInstanceModel getInstanceBetweenDatesWithSufficientAvailableDays(ApplicationUser user,
            VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);

    /**
     * The instance whose days the issue's vacation document used, or null.
     */
    UserVacationInstanceModel getForIssueId(Long issueId);

    /**
     * The instance with the latest period start, or null when the definition has none.
     */
    UserVacationInstanceModel getLatestForDefinition(UserVacationDefinitionModel definition);

    /**
     * The latest instance of each definition of a recurring kind that has instances.
     */
    List<UserVacationInstanceModel> getLatestForEveryRecurringDefinition();

    /**
     * From the earliest period start to the latest period end of the instances; today to today
     * for an empty list.
     */
    PeriodDates getMinMaxDatesOfInstances(List<UserVacationInstanceModel> instances);

    /**
     * Whether the instance may be moved to the new dates: the start must not be after the end,
     * and every vacation document booked on the instance must lie within them.
     */
    boolean isNewDatesValid(UserVacationInstanceModel model, LocalDate startDate, LocalDate endDate);

    /**
     * Deletes the instance only; false for an unknown id.
     */
    boolean delete(UserVacationInstanceModel model);

    /**
     * Deletes the instance's vacation documents, then the instance.
     */
    boolean deleteCascade(UserVacationInstanceModel model);

    void deleteAll();
}
