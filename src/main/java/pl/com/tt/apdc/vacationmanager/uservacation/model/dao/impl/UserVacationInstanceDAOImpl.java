/*
 * Stores user vacation instances through ActiveObjects. create writes the dates, the three day
 * counts and the definition id; update reloads the row by the model's id and writes dates and
 * days, leaving the link to the definition untouched. The lookups sort by period start, and
 * getBetweenDates joins each instance to its definition so it can filter on the definition's kind
 * and, optionally, its user. Deleting here removes instance rows only.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Date;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;

@Component
public class UserVacationInstanceDAOImpl implements UserVacationInstanceDAO {

    private final ActiveObjects activeObjects;

    @Autowired
    public UserVacationInstanceDAOImpl(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public UserVacationInstanceEntity create(UserVacationInstanceModel model) {
        // The definition id is read through the model's definition, so a model built without one
        // throws NullPointerException. The instance's own id comes from ActiveObjects.
        return activeObjects.create(UserVacationInstanceEntity.class,
                new DBParam(UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN, model.getPeriodStartDate()),
                new DBParam(UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN, model.getPeriodEndDate()),
                new DBParam(UserVacationInstanceEntity.ENTITLED_DAYS_COLUMN, model.getEntitledDays()),
                new DBParam(UserVacationInstanceEntity.CARRY_OVER_DAYS_COLUMN, model.getCarryOverDays()),
                new DBParam(UserVacationInstanceEntity.USED_DAYS_COLUMN, model.getUsedDays()),
                new DBParam(UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN,
                        model.getUserVacationDefinitionModel().getId())
        );
    }

    @Override
    public UserVacationInstanceEntity update(UserVacationInstanceModel model) {
        UserVacationInstanceEntity entity = getById(model.getId());
        if (entity == null) {
            return null;
        }
        // Only dates and days are written; the entity has no setter for its definition link, so an
        // instance cannot be moved to another definition this way.
        entity.setPeriodStartDate(model.getPeriodStartDate());
        entity.setPeriodEndDate(model.getPeriodEndDate());
        entity.setEntitledDays(model.getEntitledDays());
        entity.setCarryOverDays(model.getCarryOverDays());
        entity.setUsedDays(model.getUsedDays());
        entity.save();
        return entity;
    }

    @Override
    public UserVacationInstanceEntity getById(Integer id) {
        return activeObjects.get(UserVacationInstanceEntity.class, id);
    }

    @Override
    public UserVacationInstanceEntity[] getByDefinitionId(Integer definitionId) {
        // Sorting by period start puts the earliest period first, so the latest one is at the end
        // of the array.
        return activeObjects.find(UserVacationInstanceEntity.class, Query.select()
                .where(UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN + " = ?", definitionId)
                .order(UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN));
    }

    /**
     * The first placeholder of the date pair binds endDate and the second startDate, so a period
     * from day 3 to 7 matches a range from day 7 to 10.
     */
    @Override
    public UserVacationInstanceEntity[] getBetweenDates(String userKey, Integer vacationKindId, Date startDate, Date endDate) {
        // The INST and DEF aliases are what the where clause below refers to. The join pairs each
        // instance with its own definition, so the DEF columns for kind and user can be filtered
        // on.
        Query query = Query.select()
                .alias(UserVacationInstanceEntity.class, "INST")
                .alias(UserVacationDefinitionEntity.class, "DEF")
                .join(UserVacationDefinitionEntity.class, "INST."
                        + UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN + " = DEF.ID")
                .order("INST." + UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN);
        // This is an overlap test: the period starts no later than the range ends and ends no
        // earlier than it starts. For a range from day 7 to 10, a period from 11 to 15 fails
        // because 11 <= 10 is false, and a period from 1 to 6 fails because 6 >= 7 is false.
        String where = "DEF." + UserVacationDefinitionEntity.VACATION_KIND_ID_COLUMN + " = ?"
                + " AND INST." + UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN + " <= ?"
                + " AND INST." + UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN + " >= ?";
        // The parameters follow the placeholders in order: kind, then range end, then range start,
        // with the user key last only when the user condition is added.
        if (userKey == null) {
            query.where(where, vacationKindId, endDate, startDate);
        } else {
            query.where(where + " AND DEF." + UserVacationDefinitionEntity.USER_KEY_COLUMN + " = ?",
                    vacationKindId, endDate, startDate, userKey);
        }
        return activeObjects.find(UserVacationInstanceEntity.class, query);
    }

    @Override
    public boolean delete(Integer id) {
        UserVacationInstanceEntity entity = getById(id);
        if (entity == null) {
            return false;
        }
        activeObjects.delete(entity);
        return true;
    }

    @Override
    public void deleteAll() {
        // Loads every instance row, then deletes them all in one call; an empty table gives an
        // empty array.
        activeObjects.delete(activeObjects.find(UserVacationInstanceEntity.class));
    }
}
