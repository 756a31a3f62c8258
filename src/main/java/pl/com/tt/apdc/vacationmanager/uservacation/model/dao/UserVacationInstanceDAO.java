package pl.com.tt.apdc.vacationmanager.uservacation.model.dao;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

/**
 * Storage of user vacation instances. getById gives null for an unknown id; array lookups give a
 * possibly empty array ordered by period start.
 */
public interface UserVacationInstanceDAO {

    /**
     * The row is linked to the definition of the model, which must be stored already.
     */
    UserVacationInstanceEntity create(UserVacationInstanceModel model);

    /**
     * Writes the model's dates and days to the row with the model's id, keeping its definition;
     * null when there is no such row.
     */
    UserVacationInstanceEntity update(UserVacationInstanceModel model);

    UserVacationInstanceEntity getById(Integer id);

    UserVacationInstanceEntity[] getByDefinitionId(Integer definitionId);

    /**
     * Instances of the kind's definitions whose period shares at least one day with the inclusive
     * range. A null user key takes the definitions of all users.
     */
    UserVacationInstanceEntity[] getBetweenDates(String userKey, Integer vacationKindId, Date startDate, Date endDate);

    /**
     * False when no row has this id.
     */
    boolean delete(Integer id);

    void deleteAll();
}
