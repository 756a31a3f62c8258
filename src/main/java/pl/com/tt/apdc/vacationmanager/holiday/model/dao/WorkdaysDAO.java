/*
 * Data access contract for the stored workday string: create, update of a given entity, listing,
 * and deletion of one row or of all rows.
 */
package pl.com.tt.apdc.vacationmanager.holiday.model.dao;

import pl.com.tt.apdc.vacationmanager.holiday.model.ao.WorkdaysEntity;

public interface WorkdaysDAO {

    WorkdaysEntity create(String workdays);

    WorkdaysEntity update(WorkdaysEntity workdaysEntity, String workdays);

    WorkdaysEntity[] getAll();

    void delete(WorkdaysEntity workdaysEntity);

    void deletetAll();

}
