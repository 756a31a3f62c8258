/*
 * Books, cancels and validates a user's vacation requests against per-user vacation instances and
 * approved vacation documents. Booking finds an instance with enough available days and deducts
 * the counted days from it. On success it then updates carry-over days and records a document for
 * the issue. Cancelling deletes the issue's documents and gives the days back to its instance.
 * Validation runs its checks in a fixed order and returns the first failure as a localized
 * message, or null when the period is acceptable. The protected helpers compute date overlaps, day
 * coverage and the earliest instance used in those messages.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

/**
 * Implementation of UserVacationService interface
 *
 */
@Component
public class UserVacationServiceImpl implements UserVacationService {

    /**
     * Used only to log exceptions caught while cancelling a vacation.
     */
    private static final Logger LOG = Logger.getLogger(UserVacationServiceImpl.class);

    private final UserVacationInstanceService userVacationInstanceService;

    private final UserVacationManager userVacationManager;

    private final VacationDocumentService vacationDocumentService;

    private final VacationDocumentSearchService vacationDocumentSearchService;

    private final I18nHelper i18nHelper;

    private final UserVacationDaysService userVacationDaysService;

    @Autowired
    public UserVacationServiceImpl(UserVacationInstanceService userVacationInstanceService, UserVacationManager userVacationManager, VacationDocumentService vacationDocumentService, I18nHelper i18nHelper, VacationDocumentSearchService vacationDocumentSearchService, UserVacationDaysService userVacationDaysService) {
        this.userVacationInstanceService = userVacationInstanceService;
        this.userVacationManager = userVacationManager;
        this.vacationDocumentService = vacationDocumentService;
        this.i18nHelper = i18nHelper;
        this.vacationDocumentSearchService = vacationDocumentSearchService;
        this.userVacationDaysService = userVacationDaysService;
    }


    /**
     * Only tests whether the sufficient-available-days lookup found an instance for the kind and
     * date range.
     */
    @Override
    public boolean isThereAnyValidVacationInstance(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        return userVacationInstanceService.getInstanceBetweenDatesWithSufficientAvailableDays(user, vacationKind, start, end) != null;
    }

    /**
     * Same null test as above, but on the lookup that is not restricted to instances with
     * sufficient available days.
     */
    @Override
    public boolean isThereAnyVacationInstance(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        return userVacationInstanceService.getInstanceBetweenDates(user, vacationKind, start, end) != null;
    }

    /**
     * Returns false when no instance has enough days or when the deduction itself is refused; true
     * only after a successful deduction.
     */
    @Override
    public boolean useDays(ApplicationUser user, Issue issue, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        final UserVacationInstanceModel instance = userVacationInstanceService.getInstanceBetweenDatesWithSufficientAvailableDays(user, vacationKind, start, end);
        final int workdaysOnVacation = userVacationDaysService.getVacationDaysCount(user, vacationKind, start, end);
        // With no suitable instance, nothing is deducted and no document is created, although the
        // day count was already computed.
        if (instance == null) {
            return false;
        }
        boolean used = userVacationInstanceService.useDays(instance, workdaysOnVacation);
        // Carry-over and the document are touched only after a successful deduction, so a refused
        // deduction leaves both unchanged.
        if (used) {
            userVacationManager.updateCarryOverDays(instance.getUserVacationDefinitionModel());
            vacationDocumentService.create(instance, issue);
        }
        return used;
    }

    @Override
    @Transactional
    public boolean cancelVacation(Issue issue, int days) {
        return cancelVacation(issue.getId(), days);
    }

    /**
     * The issue's documents are deleted before the days are restored, and the returned value
     * reflects only the restore.
     */
    @Override
    @Transactional
    public boolean cancelVacation(Long issueId, int days) {
        try {
            final UserVacationInstanceModel instance = userVacationInstanceService.getForIssueId(issueId);
            if (instance == null) {
                return false;
            }
            vacationDocumentService.deleteWithIssueId(issueId);
            return userVacationInstanceService.restoreDays(instance, days);
        } catch (Exception e) {
            LOG.error(e);
            return false;
        }
    }

    /**
     * Checks the end date, the countable days, the day limits, instance coverage and then
     * conflicts with approved vacations, in that order. The first failing check decides the
     * localized message, so a later check never hides an earlier one.
     */
    @Override
    public String validateVacationPeriod(ApplicationUser user, VacationKindModel vacationKind, Issue issue, LocalDate startDate, LocalDate endDate) {
        if (endDate.isBefore(startDate)) {
            return i18nHelper.getText("vacationmanager.vacation.validator.enddate.before.startdate");
        }
        // Zero or fewer countable days in the range is rejected before any limit is looked at.
        long days = userVacationDaysService.getVacationDaysCount(user, vacationKind, startDate, endDate);
        if (days <= 0) {
            return i18nHelper.getText("vacationmanager.vacation.validator.no.workdays");
        }
        int availableDays = userVacationDaysService.getAllAvailableDays(user, vacationKind, startDate, endDate);
        // Both limit checks apply only to kinds with a day limit. For example, 5 requested days
        // with 3 available passes this check but fails the next one with too.many.days.
        if (availableDays <= 0 && vacationKind.isHasDayLimit()) {
            return i18nHelper.getText("vacationmanager.vacation.validator.no.available.days");
        }
        if (days > availableDays && vacationKind.isHasDayLimit()) {
            return i18nHelper.getText("vacationmanager.vacation.validator.too.many.days");
        }
        // No single instance can take the whole range with enough days; the branches below try to
        // give a more specific reason before the generic message.
        if (!isThereAnyValidVacationInstance(user, vacationKind, startDate, endDate)) {
            if (vacationKind.getVacationKindType() == VacationKindType.RECURRING) {
                List<UserVacationInstanceModel> instances = userVacationInstanceService.getInstances(user, vacationKind, startDate, endDate);
                // A recurring range spanning more than one instance is split at the first listed
                // instance's period end. The message offers the part up to that end and a second
                // part starting the day after.
                if (instances.size() > 1) {
                    return i18nHelper.getText("vacationmanager.vacation.validator.vacation.on.two.periods", startDate.toString(), DateConverter.toLocalDate(instances.get(0).getPeriodEndDate()).toString(), DateConverter.toLocalDate(instances.get(0).getPeriodEndDate()).plusDays(1).toString());
                }
            } else if (vacationKind.getVacationKindType() == VacationKindType.ONE_TIME) {
                List<UserVacationInstanceModel> instances = userVacationInstanceService.getInstances(user, vacationKind, startDate, endDate);
                if (instances.size() > 0) {
                    // The two-instances message is given only when the instances together cover
                    // every day of the range; any gap falls through to the generic message.
                    if (checkIfEveryDayHasVacationDay(startDate, endDate, instances)) {
                        UserVacationInstanceModel instance = getEarliestInstance(instances);
                        return i18nHelper.getText("vacationmanager.vacation.validator.vacation.on.two.instances", startDate.toString(), DateConverter.toLocalDate(instance.getPeriodEndDate()).toString(), DateConverter.toLocalDate(instance.getPeriodEndDate()).plusDays(1).toString());
                    }
                } else {
                    return i18nHelper.getText("vacationmanager.vacation.validator.no.available.days");
                }
            }
            return i18nHelper.getText("vacationmanager.vacation.validator.no.correct.instance");
        } else {
            // A valid instance exists, so the remaining question is overlap with the user's
            // already approved vacations.
            List<VacationDocumentModel> documents = vacationDocumentSearchService.getApprovedBetween(user, startDate, endDate);
            // the document of the validated issue itself is not a conflict
            if (issue != null && issue.getId() != null) {
                // Only the first matching document is removed, and breaking right after the
                // removal stops iterating over the list that was just modified.
                for (VacationDocumentModel doc : documents) {
                    if (Objects.equals(doc.getIssue().getId(), issue.getId())) {
                        documents.remove(doc);
                        break;
                    }
                }
            }
            if (documents.size() > 0) {
                String errMsg = i18nHelper.getText("vacationmanager.vacation.validator.already.have.vacation") + " ";
                // Dates in the message show only month and day.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM.dd");
                for (VacationDocumentModel document : documents) {
                    LocalDate[] interval = getCommonDatesInTwoPeriods(document.getStartDate(), document.getEndDate(), startDate, endDate);
                    if (interval != null) {
                        // A one-day overlap is written in parentheses; a longer overlap uses the
                        // localized from–to detail text.
                        if (interval[0].compareTo(interval[1]) == 0) {
                            errMsg += "(" + interval[0].format(formatter) + "), ";
                        } else {
                            errMsg += i18nHelper.getText("vacationmanager.vacation.validator.already.have.vacation.details", interval[0].format(formatter), interval[1].format(formatter)) + " ";
                        }
                    }
                }
                errMsg = errMsg.substring(0, errMsg.length() - 2);

                return errMsg;
            }
        }
        // Null means the period passed every check.
        return null;
    }

    /**
     * Returns the inclusive overlap of two date ranges, or null when they are disjoint. For
     * example, days 5–10 and 8–15 give [8, 10], and days 5–10 and 10–12 give [10, 10].
     */
    protected LocalDate[] getCommonDatesInTwoPeriods(LocalDate date1Start, LocalDate date1End, LocalDate date2Start, LocalDate date2End) {
        if (date2Start.isAfter(date1End) || date2End.isBefore(date1Start)) {
            return null;
        }
        LocalDate[] dates = new LocalDate[2];
        if (date2Start.isAfter(date1Start)) {
            dates[0] = date2Start;
        } else {
            dates[0] = date1Start;
        }
        if (date2End.isBefore(date1End)) {
            dates[1] = date2End;
        } else {
            dates[1] = date1End;
        }
        return dates;
    }

    /**
     * False for an inverted range; otherwise true only if each day from start to end inclusive
     * lies inside at least one instance's period.
     */
    protected boolean checkIfEveryDayHasVacationDay(LocalDate start, LocalDate end, List<UserVacationInstanceModel> instances) {
        if (start.isAfter(end)) {
            return false;
        }

        LocalDate curr = start;
        // Stops at the first uncovered day, so the cost grows with the range length times the
        // number of instances.
        while (curr.compareTo(end) <= 0) {
            if (!checkIfThereIsInstanceForSelectedDay(curr, instances)) {
                return false;
            }
            curr = curr.plusDays(1);
        }
        return true;
    }

    /**
     * Both instance bounds are inclusive, so a day equal to a period's start or end counts as
     * covered.
     */
    protected boolean checkIfThereIsInstanceForSelectedDay(LocalDate selectedDay, List<UserVacationInstanceModel> instances) {
        for (UserVacationInstanceModel instance : instances) {
            LocalDate instStart = DateConverter.toLocalDate(instance.getPeriodStartDate());
            LocalDate instEnd = DateConverter.toLocalDate(instance.getPeriodEndDate());
            if (selectedDay.compareTo(instStart) >= 0 && selectedDay.compareTo(instEnd) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an empty list; on equal start dates, the earlier element in list order is
     * kept because the comparison is strict.
     */
    protected UserVacationInstanceModel getEarliestInstance(List<UserVacationInstanceModel> instances) {
        if (instances.size() <= 0) {
            return null;
        }
        UserVacationInstanceModel earliest = instances.get(0);
        for (UserVacationInstanceModel instance : instances) {
            if (instance.getPeriodStartDate().before(earliest.getPeriodStartDate())) {
                earliest = instance;
            }
        }
        return earliest;
    }
}
