/*
 * Implements the holiday rules on top of two DAOs: WorkdaysDAO stores the weekly pattern of
 * working days, and HolidayDataDAO stores free-day entries. Yearly entries are stored with their
 * year replaced by NULL_YEAR, so a query over that year yields exactly the yearly set while
 * one-off entries keep their real dates. getFreeDays and getWorkdaysCount both combine the weekly
 * pattern, the yearly set and the one-off entries for a range. They read all of these anew on
 * every call, so the class keeps no cached state.
 */
package pl.com.tt.apdc.vacationmanager.holiday.service.impl;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.holiday.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.holiday.model.WorkdaysModel;
import pl.com.tt.apdc.vacationmanager.holiday.model.ao.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.holiday.model.ao.WorkdaysEntity;
import pl.com.tt.apdc.vacationmanager.holiday.model.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.holiday.model.dao.WorkdaysDAO;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@ExportAsDevService(HolidayManagementService.class)
@Component
public class HolidayManagementServiceImpl implements HolidayManagementService {

    /**
     * Sentinel year for yearly entries. Because 1800 is not a leap year, LocalDate.withYear turns
     * 29 February into 28 February when such an entry is stored.
     */
    public final static int NULL_YEAR = 1800;
    public final static int MIN_YEAR = 1801;
    public final static int MAX_YEAR = 2100;
    /**
     * Indexed Sunday first, as in setWorkdaysInWeek: Monday to Friday are working days, Saturday
     * and Sunday are not.
     */
    public final static boolean[] DEFAULT_WORKDAYS = {false, true, true, true, true, true, false};
    private HolidayDataDAO holidayDataDAO;
    private WorkdaysDAO workdaysDAO;

    @Autowired
    public HolidayManagementServiceImpl(HolidayDataDAO holidayDataDAO, WorkdaysDAO workdaysDAO) {
        this.holidayDataDAO = holidayDataDAO;
        this.workdaysDAO = workdaysDAO;
    }

    @Override
    public WorkdaysModel getWorkdaysInWeek() {
        // Only the first stored row is used. With no rows the defaults apply, which is also the
        // state right after deleteAll.
        WorkdaysEntity[] entities = workdaysDAO.getAll();
        if (entities != null && entities.length > 0) {
            return new WorkdaysModel(entities[0]);
        }
        return new WorkdaysModel(DEFAULT_WORKDAYS);
    }

    @Override
    public void setWorkdaysInWeek(boolean[] workdaysOfWeek) {
        WorkdaysEntity[] entities = workdaysDAO.getAll();
        String parsedArray = CollectionUtils.booleanArrayToString(workdaysOfWeek);
        // Keeps a single stored row: the first existing one is overwritten, and only when none
        // exists is a new one created.
        if (entities != null && entities.length > 0) {
            this.workdaysDAO.update(entities[0], parsedArray);
        } else {
            this.workdaysDAO.create(parsedArray);
        }

    }

    @Override
    public List<LocalDate> getFreeDays(LocalDate startDate, LocalDate endDate) {
        List<LocalDate> freeDays = new LinkedList<>();
        boolean[] workdays = getWorkdaysInWeek().getDays();
        // All yearly entries are read, while normal entries match the real dates.
        List<HolidayDataModel> yearly = getAllFreeDaysYearly();
        HolidayDataEntity[] normal = this.holidayDataDAO.getByDate(startDate, endDate);

        // An inverted range yields an empty list, even though the pattern and the entries have
        // already been read above.
        if (startDate.isAfter(endDate)) {
            return freeDays;
        }

        for (LocalDate datePtr = startDate; datePtr.isBefore(endDate) || datePtr.isEqual(endDate); datePtr = datePtr.plusDays(1)) {
            // DayOfWeek numbers Monday 1 through Sunday 7. Mapping 7 to 0 matches the Sunday-first
            // index of the workdays array.
            int weekday = datePtr.getDayOfWeek().getValue();
            if (weekday == 7) {
                weekday = 0;
            }
            if (!workdays[weekday]) {
                freeDays.add(datePtr);
            }
        }

        for (HolidayDataModel model : yearly) {
            LocalDate date = model.getDate();
            // A yearly entry is added once for every calendar year the range touches, when that
            // year's date lies inside the range.
            for (int year = startDate.getYear(); year <= endDate.getYear(); year++) {
                // Example: for a range from 2024-12-30 to 2025-01-02 and a yearly entry stored as
                // 1800-01-01, the year 2024 gives 2024-01-01, which lies before the start and is
                // skipped. The year 2025 gives 2025-01-01, which is added.
                LocalDate dateYearly = date.withYear(year);
                // The contains checks here and in the next loop stop a date that is both a
                // non-working weekday and a holiday from being listed twice.
                if (!dateYearly.isBefore(startDate) && !dateYearly.isAfter(endDate) && !freeDays.contains(dateYearly)) {
                    freeDays.add(dateYearly);
                }
            }
        }

        for (HolidayDataEntity entity : normal) {
            LocalDate date = DateConverter.toLocalDate(entity.getDate());
            if (!freeDays.contains(date)) {
                freeDays.add(date);
            }
        }

        // The list is built in three separate passes, so sorting restores ascending date order.
        Collections.sort(freeDays);

        return freeDays;
    }


    @Override
    public Integer getWorkdaysCount(LocalDate startDate, LocalDate endDate) {
        boolean[] workdays = getWorkdaysInWeek().getDays();
        HolidayDataEntity[] normal = this.holidayDataDAO.getByDate(startDate, endDate);
        // Yearly entries match a day of any year by its month and day.
        Set<MonthDay> yearlyDays = getAllFreeDaysYearly().stream()
                .map(model -> MonthDay.from(model.getDate())).collect(Collectors.toSet());

        // The loop below walks the normal entries with a single forward pointer, so they must be
        // in ascending date order.
        Arrays.sort(normal, new HolidayDataEntityComparatorByDate());

        LocalDate currDate = startDate;
        HolidayDataModel currNormal = null;
        int normalPtr = 0;

        if (normal.length > 0) {
            // currNormal is the earliest one-off entry not yet matched. It moves on only when a
            // day equals its date.
            currNormal = new HolidayDataModel(normal[normalPtr++]);
        }

        // Both ends are counted: 2024-01-01 to 2024-01-07 gives 6 + 1 = 7 days. If end precedes
        // start, the loop does not run and this value, zero or negative, is returned.
        int daysBetween = (int) ChronoUnit.DAYS.between(startDate, endDate) + 1;
        int workdaysCount = daysBetween;

        // Stepping back one day lets the loop advance first, so its first pass looks at startDate
        // itself.
        currDate = currDate.minusDays(1);
        for (int day = 0; day < daysBetween; day++) {
            currDate = currDate.plusDays(1);
            // doMinus makes each day count once, even when it is a non-working weekday, a one-off
            // free day and a yearly free day at the same time.
            boolean doMinus = false;
            int weekday = currDate.getDayOfWeek().getValue();
            if (weekday == 7) {
                weekday = 0;
            }
            if (!workdays[weekday]) {
                doMinus = true;
            }
            if (currNormal != null && currNormal.getDate().compareTo(currDate) == 0) {
                doMinus = true;
                if (normalPtr >= normal.length) {
                    currNormal = null;
                } else {
                    currNormal = new HolidayDataModel(normal[normalPtr++]);
                }

            }
            if (yearlyDays.contains(MonthDay.from(currDate))) {
                doMinus = true;
            }
            // Example: 2024-01-01 (a Monday) to 2024-01-07 with the default pattern and a one-off
            // entry on 2024-01-03 gives 7 minus Saturday, Sunday and Wednesday, which is 4.
            if (doMinus) {
                workdaysCount--;
            }
        }

        return workdaysCount;
    }

    @Override
    public List<HolidayDataModel> getAllFreeDaysYearly() {
        List<HolidayDataModel> models = new ArrayList<>();
        // Querying only the sentinel year returns every yearly entry and no one-off entry.
        HolidayDataEntity[] entities = this.holidayDataDAO.getByDate(LocalDate.of(NULL_YEAR, 1, 1), LocalDate.of(NULL_YEAR, 12, 31));
        for (HolidayDataEntity entity : entities) {
            models.add(new HolidayDataModel(entity));
        }
        return models;
    }

    @Override
    public List<HolidayDataModel> getAllFreeDaysWithoutYearly() {
        List<HolidayDataModel> models = new ArrayList<>();
        // Returns entries dated from 1990 through MAX_YEAR. Yearly entries, stored in 1800, fall
        // outside this range.
        HolidayDataEntity[] entities = this.holidayDataDAO.getByDate(LocalDate.of(1990, 1, 1), LocalDate.of(MAX_YEAR, 12, 31));
        for (HolidayDataEntity entity : entities) {
            models.add(new HolidayDataModel(entity));
        }
        return models;
    }

    @Override
    public List<HolidayDataModel> getAllFreeDays() {
        List<HolidayDataModel> models = new ArrayList<>();
        // Yearly and one-off entries are returned together, unfiltered.
        HolidayDataEntity[] entities = this.holidayDataDAO.getAll();
        for (HolidayDataEntity entity : entities) {
            models.add(new HolidayDataModel(entity));
        }
        return models;
    }

    @Override
    public HolidayDataModel addFreeDay(LocalDate date, boolean yearly, String description) throws OperationFailedException {
        // Yearly entries are stored under NULL_YEAR, so 2024-12-25 becomes 1800-12-25 and later
        // matches 25 December of every year.
        if (yearly) {
            date = date.withYear(NULL_YEAR);
        }
        HolidayDataEntity entity = this.holidayDataDAO.save(date, yearly, description);
        // A null result from the DAO is treated as failure and reported as
        // OperationFailedException.
        if (entity != null) {
            return new HolidayDataModel(entity);
        }
        throw new OperationFailedException("Cannot create new HolidayDataModel");
    }

    @Override
    public HolidayDataModel editFreeDay(Integer id, LocalDate date, String description, boolean yearly) throws OperationFailedException {
        // Same normalization as in addFreeDay. Marking an entry yearly moves its date to 1800;
        // clearing the flag stores the date exactly as given.
        if (yearly) {
            date = date.withYear(NULL_YEAR);
        }
        HolidayDataEntity entity = this.holidayDataDAO.update(id, date, yearly, description);
        if (entity != null) {
            return new HolidayDataModel(entity);
        }
        throw new OperationFailedException("Cannot create new HolidayDataModel");
    }

    @Override
    public void removeFreeDay(Integer id) throws OperationFailedException {
        this.holidayDataDAO.deleteById(id);
    }

    @Override
    public void removeFreeDay(LocalDate date, Boolean yearly) throws OperationFailedException {
        // Unboxing yearly throws a NullPointerException when it is null. A yearly date is moved to
        // 1800 so that it matches the stored row.
        if (yearly) {
            date = date.withYear(NULL_YEAR);
        }
        this.holidayDataDAO.deleteByDate(date);
    }

    @Override
    public void deleteAll() {
        // Clears both the weekly pattern and all free-day entries. After this, getWorkdaysInWeek
        // falls back to DEFAULT_WORKDAYS.
        this.workdaysDAO.deletetAll();
        this.holidayDataDAO.deletetAll();
    }

    @Override
    public List<Date> getFreeDaysAsDatesList(LocalDate start, LocalDate end) {
        List<LocalDate> freeLocalDates = getFreeDays(start, end);
        // Keeps the sorted order from getFreeDays and converts each LocalDate through
        // DateConverter.
        return freeLocalDates.stream().map(date -> DateConverter.toDate(date)).collect(Collectors.toList());
    }

    /**
     * Orders entities by their stored date, earliest first.
     */
    private class HolidayDataEntityComparatorByDate implements Comparator<HolidayDataEntity> {

        @Override
        public int compare(HolidayDataEntity first, HolidayDataEntity second) {
            return first.getDate().compareTo(second.getDate());
        }

    }
}
