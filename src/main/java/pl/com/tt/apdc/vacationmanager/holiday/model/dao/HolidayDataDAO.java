/*
 * Data access contract for holiday rows. It covers creating and updating by field values, lookup
 * by id, exact date or date range, and deletion by id, by date or of everything.
 */
package pl.com.tt.apdc.vacationmanager.holiday.model.dao;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.exception.NoResultException;
import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.holiday.model.ao.HolidayDataEntity;

public interface HolidayDataDAO {

    HolidayDataEntity save(final LocalDate date, final Boolean yearly, final String description) throws OperationFailedException;

    HolidayDataEntity update(Integer id, final LocalDate date, final Boolean yearly, final String description) throws OperationFailedException;

    HolidayDataEntity[] getAll();

    HolidayDataEntity getById(final Integer id);

    /**
     * Throws NoResultException instead of returning null when no row has that date.
     */
    HolidayDataEntity getByDate(final LocalDate date) throws NoResultException;

    /**
     * Range lookup that returns an array, empty when nothing falls in the range.
     */
    HolidayDataEntity[] getByDate(final LocalDate startDate, final LocalDate endDate);

    void deleteById(final Integer id) throws OperationFailedException;

    void deleteByDate(final LocalDate date) throws OperationFailedException;

    /**
     * Removes every holiday row.
     */
    void deletetAll();


}
