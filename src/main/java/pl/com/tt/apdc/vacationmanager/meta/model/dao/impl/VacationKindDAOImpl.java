/*
 * Implements the vacation kind DAO on Active Objects as a Spring component that gets the host's
 * ActiveObjects service injected. create passes each model value as a DBParam keyed by the
 * entity's column-name constants. The lookups run find with a Query whose where clause uses the
 * same constants, and the deletes hand the found entities back to ActiveObjects.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.dao.VacationKindDAO;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Component
public class VacationKindDAOImpl implements VacationKindDAO {

    /**
     * The injected Active Objects service carries out every call of this class.
     */
    private final ActiveObjects activeObjects;

    @Autowired
    public VacationKindDAOImpl(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * The model's id is ignored; the row gets a new one. A kind without a period definition leaves
     * the period columns empty.
     */
    @Override
    public VacationKindEntity create(VacationKindModel vacationKind) {
        // The period definition is read once, and each of the three period columns below checks it
        // for null.
        PeriodDefinitionModel period = vacationKind.getPeriodDefinition();
        // Each DBParam pairs a column constant with one value. The start date is turned from the
        // model's LocalDate into the java.util.Date that the entity column holds.
        return activeObjects.create(VacationKindEntity.class,
                new DBParam(VacationKindEntity.NAME_COLUMN, vacationKind.getName()),
                new DBParam(VacationKindEntity.ISSUE_TYPE_ID_COLUMN, vacationKind.getIssueTypeId()),
                new DBParam(VacationKindEntity.VACATION_KIND_TYPE_COLUMN, vacationKind.getVacationKindType()),
                new DBParam(VacationKindEntity.CARRY_OVER_COLUMN, vacationKind.isCarryOver()),
                new DBParam(VacationKindEntity.VALID_THROUGH_COLUMN, vacationKind.isValidThrough()),
                new DBParam(VacationKindEntity.HAS_DAY_LIMIT_COLUMN, vacationKind.isHasDayLimit()),
                new DBParam(VacationKindEntity.DEFAULT_DAY_LIMIT_COLUMN, vacationKind.getDefaultDayLimit()),
                new DBParam(VacationKindEntity.PERIOD_TYPE_COLUMN, period != null ? period.getType() : null),
                new DBParam(VacationKindEntity.PERIOD_VALUE_COLUMN, period != null ? period.getValue() : null),
                new DBParam(VacationKindEntity.PERIOD_START_DATE_COLUMN,
                        period != null ? DateConverter.toDate(period.getStartDate()) : null)
        );
    }

    @Override
    public VacationKindEntity[] getAll() {
        // A find with no query returns every row, or an empty array when the table is empty.
        return activeObjects.find(VacationKindEntity.class);
    }

    @Override
    public VacationKindEntity getById(int id) {
        // Looks the row up by its primary key.
        return activeObjects.get(VacationKindEntity.class, id);
    }

    /**
     * Each kind has its own issue type, so the first match is the only one.
     */
    @Override
    public VacationKindEntity getByIssueTypeId(String issueTypeId) {
        // The issue type id is bound to the ? placeholder, so its text is passed as a value and
        // not written into the SQL.
        VacationKindEntity[] entities = activeObjects.find(VacationKindEntity.class,
                Query.select().where(VacationKindEntity.ISSUE_TYPE_ID_COLUMN + " = ?", issueTypeId));
        // Indexing an empty array would throw, so an empty result becomes null.
        return entities.length > 0 ? entities[0] : null;
    }

    @Override
    public VacationKindEntity[] getByVacationKindType(VacationKindType vacationKindType) {
        // The enum is bound as a query parameter in the same way as the issue type id.
        return activeObjects.find(VacationKindEntity.class,
                Query.select().where(VacationKindEntity.VACATION_KIND_TYPE_COLUMN + " = ?", vacationKindType));
    }

    @Override
    public void delete(VacationKindEntity entity) {
        activeObjects.delete(entity);
    }

    @Override
    public void deleteAll() {
        // Loads all rows and removes them in one delete call; with an empty table, nothing is
        // deleted.
        activeObjects.delete(activeObjects.find(VacationKindEntity.class));
    }
}
