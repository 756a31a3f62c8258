/*
 * Stores user vacation definitions through ActiveObjects, turning models into rows and handing
 * rows back as entities. create passes each column as a DBParam, update reloads the row by the
 * model's id and writes every value back before saving, and the lookups build Query objects on the
 * USER_KEY and VACATION_KIND_ID columns. The per-user lookups sort by ID, and getByUserKey relies
 * on that order to pick the oldest definition. Deleting here removes definition rows only and does
 * not touch their instances.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;

@Component
public class UserVacationDefinitionDAOImpl implements UserVacationDefinitionDAO {

    private final ActiveObjects activeObjects;

    @Autowired
    public UserVacationDefinitionDAOImpl(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * The row links to the model's vacation kind by its id, so the kind must be stored already.
     */
    @Override
    public UserVacationDefinitionEntity create(UserVacationDefinitionModel model) {
        // The model's own id is not passed, so ActiveObjects assigns a new one. A model without a
        // vacation kind throws NullPointerException when its id is read.
        return activeObjects.create(UserVacationDefinitionEntity.class,
                new DBParam(UserVacationDefinitionEntity.USER_KEY_COLUMN, model.getUserKey()),
                new DBParam(UserVacationDefinitionEntity.START_DATE_COLUMN, model.getStartDate()),
                new DBParam(UserVacationDefinitionEntity.VALID_THROUGH_COLUMN, model.getValidThrough()),
                new DBParam(UserVacationDefinitionEntity.DAY_LIMIT_COLUMN, model.getDayLimit()),
                new DBParam(UserVacationDefinitionEntity.VACATION_KIND_ID_COLUMN, model.getVacationKindModel().getId())
        );
    }

    @Override
    public UserVacationDefinitionEntity update(UserVacationDefinitionModel model) {
        // getById takes an int, so a built model whose id is null throws NullPointerException
        // while unboxing instead of returning null.
        UserVacationDefinitionEntity entity = getById(model.getId());
        if (entity == null) {
            return null;
        }
        entity.setUserKey(model.getUserKey());
        entity.setStartDate(model.getStartDate());
        entity.setValidThrough(model.getValidThrough());
        entity.setDayLimit(model.getDayLimit());
        // The setter takes an entity, not an id, so the kind is fetched by the model's kind id
        // before being linked.
        entity.setVacationKind(activeObjects.get(VacationKindEntity.class, model.getVacationKindModel().getId()));
        // The setters above only change the entity's values; nothing is written to the database
        // until save.
        entity.save();
        return entity;
    }

    @Override
    public UserVacationDefinitionEntity[] getAll() {
        return activeObjects.find(UserVacationDefinitionEntity.class);
    }

    @Override
    public UserVacationDefinitionEntity getById(int id) {
        return activeObjects.get(UserVacationDefinitionEntity.class, id);
    }

    @Override
    public UserVacationDefinitionEntity getByUserKey(String userKey) {
        // Because getAllByUserKey sorts by ID, this returns the lowest ID, the oldest row. A user
        // with definitions of several kinds still gets just that one.
        UserVacationDefinitionEntity[] entities = getAllByUserKey(userKey);
        return entities.length > 0 ? entities[0] : null;
    }

    /**
     * Oldest first, so the last definition is the newest.
     */
    @Override
    public UserVacationDefinitionEntity[] getAllByUserKey(String userKey) {
        // In SQL, comparing a column to a null parameter matches no rows, so a null user key gives
        // an empty array.
        return activeObjects.find(UserVacationDefinitionEntity.class, Query.select()
                .where(UserVacationDefinitionEntity.USER_KEY_COLUMN + " = ?", userKey).order("ID"));
    }

    /**
     * Oldest first, so the last definition is the newest.
     */
    @Override
    public UserVacationDefinitionEntity[] getByUserKeyAndVacationKind(String userKey, int vacationKindId) {
        return activeObjects.find(UserVacationDefinitionEntity.class, Query.select()
                .where(UserVacationDefinitionEntity.USER_KEY_COLUMN + " = ? AND "
                        + UserVacationDefinitionEntity.VACATION_KIND_ID_COLUMN + " = ?", userKey, vacationKindId)
                .order("ID"));
    }

    @Override
    public UserVacationDefinitionEntity[] getByVacationKind(Integer vacationKindId) {
        // No order is set here, so the order of the array is left to the database.
        return activeObjects.find(UserVacationDefinitionEntity.class, Query.select()
                .where(UserVacationDefinitionEntity.VACATION_KIND_ID_COLUMN + " = ?", vacationKindId));
    }

    @Override
    public boolean delete(Integer id) {
        UserVacationDefinitionEntity entity = getById(id);
        if (entity == null) {
            return false;
        }
        activeObjects.delete(entity);
        return true;
    }

    @Override
    public void deleteAll() {
        // Loads every row first, then deletes them in a single call; on an empty table that call
        // receives an empty array.
        activeObjects.delete(activeObjects.find(UserVacationDefinitionEntity.class));
    }
}
