/*
 * ActiveObjects implementation of the holiday DAO. Every method converts LocalDate to
 * java.util.Date through DateConverter before touching the Holiday_Data table. Missing rows are
 * reported as exceptions in every write path, while getById returns whatever ActiveObjects yields
 * for an absent id. The update, deleteById and deleteByDate methods look the row up first through
 * this class's own getters, so their not-found handling depends on those methods.
 */
package pl.com.tt.apdc.vacationmanager.holiday.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.exception.NoResultException;
import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.holiday.model.ao.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.holiday.model.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Component
public class HolidayDataDAOImpl implements HolidayDataDAO {
    private static final String CLASSNAME = HolidayDataDAO.class.getName();
    private static final Logger logger = Logger.getLogger(CLASSNAME);

    private final ActiveObjects activeObjects;

    @Autowired
    public HolidayDataDAOImpl(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public HolidayDataEntity save(LocalDate date, Boolean yearly, String description) throws OperationFailedException {
        // Creates the row with all three columns in one insert.
        HolidayDataEntity holidayDataEntity = activeObjects.create(HolidayDataEntity.class,
                new DBParam(HolidayDataEntity.DATE_COLUMN, DateConverter.toDate(date)),
                new DBParam(HolidayDataEntity.YEARLY_COLUMN, yearly),
                new DBParam(HolidayDataEntity.DESCRIPTION_COLUMN, description)
        );
        // A failure in the follow-up save is replaced by an OperationFailedException that carries
        // neither message nor cause.
        try {
            holidayDataEntity.save();
        } catch (Exception ex) {
            throw new OperationFailedException();
        }
        return holidayDataEntity;
    }

    @Override
    public HolidayDataEntity update(Integer id, LocalDate date, Boolean yearly, String description) throws OperationFailedException {
        // A null lookup result counts as an unknown id and stops the update before any field is
        // touched.
        HolidayDataEntity entity = getById(id);
        if (entity == null) throw new OperationFailedException("Cannot find HolidayDataEntity with id " + id);

        entity.setDate(DateConverter.toDate(date));
        entity.setYearly(yearly);
        entity.setDescription(description);
        // The setters only change the in-memory entity, and this save writes all three columns
        // back.
        entity.save();
        return entity;
    }

    @Override
    public HolidayDataEntity[] getAll() {
        return activeObjects.find(HolidayDataEntity.class);
    }

    @Override
    public HolidayDataEntity getById(Integer id) {
        // The write paths below treat a null result from this lookup as a missing row.
        return activeObjects.get(HolidayDataEntity.class, id);
    }

    @Override
    public HolidayDataEntity getByDate(final LocalDate date) throws NoResultException {
        // Matches the exact stored date. Because the date column is unique, at most one row comes
        // back, and only the first is used.
        HolidayDataEntity[] entityList = activeObjects.find(HolidayDataEntity.class, Query.select().where(HolidayDataEntity.DATE_COLUMN + " = ? ", DateConverter.toDate(date)));
        if (entityList.length > 0)
            return entityList[0];
        else
            throw new NoResultException("There are no results for this holiday day: " + date);
    }

    @Override
    public HolidayDataEntity[] getByDate(final LocalDate startDate, final LocalDate endDate) {
        // Both bounds are inclusive, and rows come back sorted by date. For example, passing the
        // same day as start and end returns that holiday alone, or an empty array.
        return activeObjects.find(HolidayDataEntity.class, Query.select()
                .where(HolidayDataEntity.DATE_COLUMN + " >= ? AND " + HolidayDataEntity.DATE_COLUMN + " <= ?",
                        DateConverter.toDate(startDate), DateConverter.toDate(endDate)).order(HolidayDataEntity.DATE_COLUMN)
        );
    }

    @Override
    public void deleteById(Integer id) throws OperationFailedException {
        HolidayDataEntity entity = getById(id);
        // An unknown id is reported as an OperationFailedException with no message.
        if (entity == null) throw new OperationFailedException();
        activeObjects.delete(entity);
    }

    @Override
    public void deleteByDate(LocalDate date) throws OperationFailedException {
        // A NoResultException from the lookup is converted into OperationFailedException, so
        // callers see one exception type for a missing date.
        try {
            HolidayDataEntity entity = getByDate(date);
            activeObjects.delete(entity);
        } catch (NoResultException e) {
            throw new OperationFailedException();
        }
    }

    @Override
    public void deletetAll() {
        // Loads every row, then passes the whole array to a single delete call.
        activeObjects.delete(activeObjects.find(HolidayDataEntity.class));
    }
}
