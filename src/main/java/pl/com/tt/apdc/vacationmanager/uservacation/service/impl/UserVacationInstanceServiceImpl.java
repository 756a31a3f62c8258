/*
 * Keeps each user's vacation periods (instances) and their day counts. Stored entities are read
 * and written through the instance DAO and turned into models by toModel. Lookups by user, kind
 * and dates first run the DAO's date query, then narrow the result in memory with holdsRange, so a
 * returned instance's period spans the whole requested range. useDays and restoreDays both go
 * through addUsedDays, which adds a signed amount to the stored count. Document rows are read here
 * to check new period dates and to find an issue's instance, and deleteCascade removes them before
 * their instance.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;

/**
 * Works on the DAOs directly rather than on the definition and document services, which depend
 * on this one.
 */
@Component
public class UserVacationInstanceServiceImpl implements UserVacationInstanceService {

    private final UserVacationInstanceDAO userVacationInstanceDAO;
    private final UserVacationDefinitionDAO userVacationDefinitionDAO;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final HolidayManagementService holidayManagementService;
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public UserVacationInstanceServiceImpl(UserVacationInstanceDAO userVacationInstanceDAO,
            UserVacationDefinitionDAO userVacationDefinitionDAO, VacationDocumentDAO vacationDocumentDAO,
            HolidayManagementService holidayManagementService, @ComponentImport IssueTypeManager issueTypeManager) {
        this.userVacationInstanceDAO = userVacationInstanceDAO;
        this.userVacationDefinitionDAO = userVacationDefinitionDAO;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.holidayManagementService = holidayManagementService;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public UserVacationInstanceModel create(UserVacationInstanceModel model) {
        // The returned model is rebuilt from the row the DAO stored, not taken from the model
        // passed in.
        return toModel(userVacationInstanceDAO.create(model));
    }

    @Override
    public UserVacationInstanceModel update(UserVacationInstanceModel model) {
        // A null from the DAO is passed on as null instead of being wrapped in a model.
        UserVacationInstanceEntity entity = userVacationInstanceDAO.update(model);
        return entity != null ? toModel(entity) : null;
    }

    @Override
    public UserVacationInstanceModel updateCarryOverDays(UserVacationInstanceModel model, Integer carryOverDays) {
        // Loads the stored row by the model's id and writes only the carry-over count, so other
        // values the model holds are not saved by this call.
        UserVacationInstanceEntity entity = userVacationInstanceDAO.getById(model.getId());
        entity.setCarryOverDays(carryOverDays);
        entity.save();
        return toModel(entity);
    }

    @Override
    public boolean useDays(UserVacationInstanceModel model, int days) {
        return addUsedDays(model, days);
    }

    @Override
    public boolean restoreDays(UserVacationInstanceModel model, int days) {
        // Restoring is adding a negative amount: with 10 used days stored, restoreDays(model, 3)
        // stores 10 + (-3) = 7.
        return addUsedDays(model, -days);
    }

    /**
     * Counts from the stored used days, not from the model's, which may be out of date.
     */
    private boolean addUsedDays(UserVacationInstanceModel model, int days) {
        UserVacationInstanceEntity entity = userVacationInstanceDAO.getById(model.getId());
        if (entity == null) {
            return false;
        }
        // Example: the stored row has 5 used days and the model still says 4; useDays(model, 3)
        // stores 5 + 3 = 8, not 4 + 3.
        entity.setUsedDays(entity.getUsedDays() + days);
        entity.save();
        return true;
    }

    @Override
    public UserVacationInstanceModel getById(Integer id) {
        UserVacationInstanceEntity entity = userVacationInstanceDAO.getById(id);
        return entity != null ? toModel(entity) : null;
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(Integer definitionId) {
        return toModels(userVacationInstanceDAO.getByDefinitionId(definitionId));
    }

    @Override
    public List<UserVacationInstanceModel> getByDefinition(UserVacationDefinitionModel definition) {
        return getInstances(definition.getId());
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(ApplicationUser user, VacationKindModel vacationKind,
            LocalDate startDate, LocalDate endDate) {
        // The user is matched by key and the kind by id; both LocalDate bounds become start-of-day
        // Dates in the JVM's default zone before reaching the DAO.
        return toModels(userVacationInstanceDAO.getBetweenDates(user.getKey(), vacationKind.getId(),
                DateConverter.toDate(startDate), DateConverter.toDate(endDate)));
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(VacationKindModel vacationKind, LocalDate startDate,
            LocalDate endDate) {
        // The same query as the per-user overload, but with null passed where the user key goes.
        return toModels(userVacationInstanceDAO.getBetweenDates(null, vacationKind.getId(),
                DateConverter.toDate(startDate), DateConverter.toDate(endDate)));
    }

    @Override
    public UserVacationInstanceModel getInstanceBetweenDates(ApplicationUser user, VacationKindModel vacationKind,
            LocalDate startDate, LocalDate endDate) {
        // Takes the first instance, in the DAO's order, whose period holds the whole range, or
        // null when none does.
        return getInstances(user, vacationKind, startDate, endDate).stream()
                .filter(instance -> holdsRange(instance, startDate, endDate))
                .findFirst().orElse(null);
    }

    /**
     * The range's workdays are counted by the holiday service, as the days a request uses are. A
     * kind without a day limit needs no available days.
     */
    @Override
    public UserVacationInstanceModel getInstanceBetweenDatesWithSufficientAvailableDays(ApplicationUser user,
            VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate) {
        // Counted once, before the stream, so every candidate is compared with the same number.
        // Because && binds tighter than ||, an instance passes when the kind has no limit, or when
        // its available days are set and at least the workdays. Example: 5 workdays; an instance
        // with 4 available days is skipped, and one with null is skipped without unboxing it.
        int workdays = holidayManagementService.getWorkdaysCount(startDate, endDate);
        return getInstances(user, vacationKind, startDate, endDate).stream()
                .filter(instance -> holdsRange(instance, startDate, endDate))
                .filter(instance -> !vacationKind.isHasDayLimit()
                        || instance.getAvailableDays() != null && instance.getAvailableDays() >= workdays)
                .findFirst().orElse(null);
    }

    private boolean holdsRange(UserVacationInstanceModel instance, LocalDate startDate, LocalDate endDate) {
        // Both ends are inclusive: a period from 2024-01-01 to 2024-12-31 holds
        // 2024-12-20..2024-12-31 but not 2024-12-20..2025-01-02.
        return !DateConverter.toLocalDate(instance.getPeriodStartDate()).isAfter(startDate)
                && !DateConverter.toLocalDate(instance.getPeriodEndDate()).isBefore(endDate);
    }

    /**
     * Read from the stored document, so it works after the issue itself was deleted.
     */
    @Override
    public UserVacationInstanceModel getForIssueId(Long issueId) {
        VacationDocumentEntity document = vacationDocumentDAO.getByIssueId(issueId);
        // Null when no document is stored for the issue id.
        return document != null ? toModel(document.getUserVacationInstance()) : null;
    }

    @Override
    public UserVacationInstanceModel getLatestForDefinition(UserVacationDefinitionModel definition) {
        List<UserVacationInstanceModel> instances = getByDefinition(definition);
        // The last entry in the DAO's order is taken as the latest; a definition with no instances
        // gives null.
        return instances.isEmpty() ? null : instances.get(instances.size() - 1);
    }

    @Override
    public List<UserVacationInstanceModel> getLatestForEveryRecurringDefinition() {
        List<UserVacationInstanceModel> latest = new ArrayList<>();
        for (UserVacationDefinitionEntity definition : userVacationDefinitionDAO.getAll()) {
            // Only definitions of RECURRING kinds count. A definition with no instances adds
            // nothing, so the list can be shorter than the number of recurring definitions.
            if (definition.getVacationKind().getVacationKindType() == VacationKindType.RECURRING) {
                UserVacationInstanceEntity[] instances = userVacationInstanceDAO.getByDefinitionId(definition.getID());
                if (instances.length > 0) {
                    latest.add(toModel(instances[instances.length - 1]));
                }
            }
        }
        return latest;
    }

    @Override
    public PeriodDates getMinMaxDatesOfInstances(List<UserVacationInstanceModel> instances) {
        // Read once, so an empty list gives a range that starts and ends on the same day, today.
        LocalDate today = LocalDate.now();
        // Earliest period start and latest period end over all instances: periods
        // 2023-01-01..2023-12-31 and 2024-01-01..2024-12-31 give 2023-01-01..2024-12-31.
        return new PeriodDates(
                instances.stream().map(instance -> DateConverter.toLocalDate(instance.getPeriodStartDate()))
                        .min(Comparator.naturalOrder()).orElse(today),
                instances.stream().map(instance -> DateConverter.toLocalDate(instance.getPeriodEndDate()))
                        .max(Comparator.naturalOrder()).orElse(today));
    }

    @Override
    public boolean isNewDatesValid(UserVacationInstanceModel model, LocalDate startDate, LocalDate endDate) {
        // If start is after end, the && stops before the DAO is queried. With no documents,
        // allMatch is true, so only the date order decides. Example: a document from 2024-03-04 to
        // 2024-03-08 makes a new start of 2024-03-05 invalid.
        return !startDate.isAfter(endDate) && Arrays.stream(vacationDocumentDAO.getByInstanceId(model.getId()))
                .allMatch(document -> !DateConverter.toLocalDate(document.getStartDate()).isBefore(startDate)
                        && !DateConverter.toLocalDate(document.getEndDate()).isAfter(endDate));
    }

    @Override
    public boolean delete(UserVacationInstanceModel model) {
        // Returns the DAO's answer for the id unchanged.
        return userVacationInstanceDAO.delete(model.getId());
    }

    @Override
    public boolean deleteCascade(UserVacationInstanceModel model) {
        // Documents go first and the instance last, so no document is left linked to the removed
        // instance.
        for (VacationDocumentEntity document : vacationDocumentDAO.getByInstanceId(model.getId())) {
            vacationDocumentDAO.delete(document);
        }
        return delete(model);
    }

    @Override
    public void deleteAll() {
        userVacationInstanceDAO.deleteAll();
    }

    private UserVacationInstanceModel toModel(UserVacationInstanceEntity entity) {
        // Every model is built with the issue type manager.
        return new UserVacationInstanceModel(entity, issueTypeManager);
    }

    /**
     * A new mutable list, in the order of the array.
     */
    private List<UserVacationInstanceModel> toModels(UserVacationInstanceEntity[] entities) {
        return Arrays.stream(entities).map(this::toModel).collect(Collectors.toCollection(ArrayList::new));
    }
}
