/*
 * ActiveObjects implementation of the workdays DAO. Each method works directly on WorkdaysEntity
 * rows in the Workdays table and stores the encoded week string as given, with no length or format
 * check. Updating needs an entity obtained earlier, for example from getAll, because this class
 * never looks rows up by id.
 */
package pl.com.tt.apdc.vacationmanager.holiday.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import net.java.ao.DBParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.holiday.model.ao.WorkdaysEntity;
import pl.com.tt.apdc.vacationmanager.holiday.model.dao.WorkdaysDAO;

@Component
public class WorkdaysDAOImpl implements WorkdaysDAO {

    private final ActiveObjects activeObjects;

    @Autowired
    public WorkdaysDAOImpl(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public WorkdaysEntity create(String workdays) {
        // Inserts the row with its encoded week string already set.
        WorkdaysEntity workdaysEntity = activeObjects.create(WorkdaysEntity.class,
                new DBParam(WorkdaysEntity.WORKDAYS_COLUMN, workdays));
        // Saves straight after creation, matching how update persists its changes.
        workdaysEntity.save();
        return workdaysEntity;
    }

    @Override
    public WorkdaysEntity update(WorkdaysEntity workdaysEntity, String workdays) {
        // Changes the passed entity in place and saves it. The same instance is returned, so
        // callers can keep using it.
        workdaysEntity.setWorkdays(workdays);
        workdaysEntity.save();
        return workdaysEntity;

    }

    @Override
    public WorkdaysEntity[] getAll() {
        // Returns every stored row. The class does not limit the table to a single row.
        return activeObjects.find(WorkdaysEntity.class);
    }

    @Override
    public void delete(WorkdaysEntity workdaysEntity) {
        activeObjects.delete(workdaysEntity);
    }

    @Override
    public void deletetAll() {
        // Loads all rows and removes them in one delete call, leaving the table empty.
        activeObjects.delete(activeObjects.find(WorkdaysEntity.class));
    }


}
