/*
 * Declares the holiday operations: reading and storing which weekdays are working days, listing
 * and counting free days in a date range, and creating, editing and removing one-off or yearly
 * free-day entries. Add, edit and remove report failure through OperationFailedException.
 */
package pl.com.tt.apdc.vacationmanager.holiday.service;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.holiday.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.holiday.model.WorkdaysModel;

public interface HolidayManagementService {

    WorkdaysModel getWorkdaysInWeek();
    /**
     * Index 0 is Sunday and 1–6 are Monday–Saturday. True marks a working day.
     */
    void setWorkdaysInWeek(boolean[] workdaysOfWeek);

    /**
     * The implementation counts both ends of the range and subtracts non-working weekdays, one-off
     * free days and yearly free days.
     */
    Integer getWorkdaysCount(LocalDate startDate, LocalDate endDate);
    List<LocalDate> getFreeDays(LocalDate startDate, LocalDate endDate);
    List<Date> getFreeDaysAsDatesList(LocalDate start, LocalDate end);

    List<HolidayDataModel> getAllFreeDaysYearly();
    List<HolidayDataModel> getAllFreeDaysWithoutYearly();
    List<HolidayDataModel> getAllFreeDays();

    HolidayDataModel addFreeDay(LocalDate date, boolean yearly, String description) throws OperationFailedException;
    HolidayDataModel editFreeDay(Integer id, LocalDate date, String description, boolean yearly) throws OperationFailedException;
    /**
     * Entries can be removed in two ways: by date together with a yearly flag, or by entry id.
     */
    void removeFreeDay(LocalDate date, Boolean yearly) throws OperationFailedException;
    void removeFreeDay(Integer id) throws OperationFailedException;

    void deleteAll();
}
