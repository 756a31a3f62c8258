/*
 * Active Objects persistence for vacation documents, each of which ties a Jira issue to a user
 * vacation instance. create copies the issue's ID, reporter, supervisor, dates and used-day count
 * into a new row, then links the instance found through UserVacationInstanceDAO and saves. It
 * returns null when the instance is absent or a needed issue value is null. The lookups read all
 * rows, fetch by primary key, join to the instance table by instance or issue ID, or find one
 * reporter's documents whose date range overlaps a given one. Deletes work on one ID, one entity,
 * or every row.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Date;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;

@Component
public class VacationDocumentDAOImpl implements VacationDocumentDAO {
    private static final Logger logger = Logger.getLogger(VacationDocumentDAOImpl.class);

    private final ActiveObjects activeObjects;
    private final UserVacationInstanceDAO userVacationInstanceDAO;
    private final ConfigurationService configurationService;

    @Autowired
    public VacationDocumentDAOImpl(@ComponentImport final ActiveObjects activeObjects,
                           UserVacationInstanceDAO userVacationInstanceDAO,
                           ConfigurationService configurationService) {
        this.activeObjects = activeObjects;
        this.userVacationInstanceDAO = userVacationInstanceDAO;
        this.configurationService = configurationService;
    }

    @Override
    public VacationDocumentEntity create(UserVacationInstanceModel userVacationInstance, Issue issue) {
        // A null model and an ID with no stored instance both return null before any row is
        // written.
        if (userVacationInstance == null) return null;
        UserVacationInstanceEntity instance =
                userVacationInstanceDAO.getById(userVacationInstance.getId());
        if (instance == null) return null;
        VacationDocumentEntity vacationDocumentEntity = null;
        // A null anywhere in the argument chain, such as no reporter or an empty supervisor or
        // used-days field, throws while the arguments are evaluated, before activeObjects.create
        // runs. No row is inserted; the error is logged and null is returned.
        try {
            // Values are passed as column-name/value pairs. CALCULATED_DAYS keeps only the whole
            // part of the Double, so 3.0 becomes 3 and 2.5 becomes 2.
            vacationDocumentEntity = activeObjects.create(VacationDocumentEntity.class,
                    new DBParam("ISSUE_ID", issue.getId()),
                    new DBParam("REPORTER_ID", issue.getReporter().getId()),
                    new DBParam("SUPERVISOR_ID", ((ApplicationUser)issue
                            .getCustomFieldValue(configurationService.getCfSupervisor())).getId()),
                    new DBParam("START_DATE",
                            (Date) issue.getCustomFieldValue(configurationService.getCfStartDate())),
                    new DBParam("END_DATE",
                            (Date) issue.getCustomFieldValue(configurationService.getCfEndDate())),
                    new DBParam("CALCULATED_DAYS",
                            ((Double) issue.getCustomFieldValue(configurationService.getCfUsedVacationDays()))
                                    .intValue())
            );
        } catch (NullPointerException npe) {
            logger.error("NullPointerException creating new VacationDocumentModel object", npe);
            return null;
        }
        // The instance link is set only after the insert and is written by save(); the setter
        // alone does not persist it.
        vacationDocumentEntity.setUserVacationInstance(instance);
        vacationDocumentEntity.save();
        return vacationDocumentEntity;
    }

    @Override
    public VacationDocumentEntity[] getAll() {
        // Unfiltered find that loads every document row into one array.
        return activeObjects.find(VacationDocumentEntity.class);
    }

    @Override
    public VacationDocumentEntity get(Integer id) {
        return activeObjects.get(VacationDocumentEntity.class, id);
    }

    /**
     * Returns documents whose instance link points to an existing instance with this ID. An
     * unknown ID yields an empty array, never null.
     */
    @Override
    public VacationDocumentEntity[] getByInstanceId(Integer userVacationInstanceId) {
        return activeObjects.find(VacationDocumentEntity.class,
                        Query.select()
                                .alias(UserVacationInstanceEntity.class, "INST")
                                .alias(VacationDocumentEntity.class, "DOC")
                                .join(UserVacationInstanceEntity.class,
                                        "DOC.USER_VACATION_INSTANCE_ID = INST.ID")
                                .where("INST.ID = ?", userVacationInstanceId)
                );
    }

    /**
     * Uses the same join as getByInstanceId, so a document whose instance link matches no instance
     * row is not found here.
     */
    @Override
    public VacationDocumentEntity getByIssueId(long issueId) {
        VacationDocumentEntity[] entities =
                activeObjects.find(VacationDocumentEntity.class,
                        Query.select()
                                .alias(UserVacationInstanceEntity.class, "INST")
                                .alias(VacationDocumentEntity.class, "DOC")
                                .join(UserVacationInstanceEntity.class,
                                        "DOC.USER_VACATION_INSTANCE_ID = INST.ID")
                                .where("DOC.ISSUE_ID = ?", issueId)
                );
        // If several documents share the issue ID, the first row the database returns wins; no
        // match gives null.
        if (entities.length > 0) return entities[0];
        else return null;
    }

    @Override
    public void deleteAll() {
        VacationDocumentEntity[] entities =
                activeObjects.find(VacationDocumentEntity.class);
        // Removes all rows in a single delete call; an empty table passes an empty array.
        activeObjects.delete(entities);
    }

    @Override
    public boolean delete(Integer id) {
        // Returns true only when a row with that ID existed and was deleted.
        VacationDocumentEntity entity = get(id);
        if (entity != null) {
            activeObjects.delete(entity);
            return true;
        }
        return false;
    }

    @Override
    public void delete(VacationDocumentEntity entity) {
        activeObjects.delete(entity);
    }

    /**
     * Parameters bind in order: endDate goes to START_DATE <= ? and startDate goes to END_DATE >=
     * ?. For a range of day 10 to day 14, a document from day 12 to day 20 matches (12 ≤ 14 and 20
     * ≥ 10), while one from day 15 to day 20 does not. Ranges that share a single boundary day
     * count as overlapping.
     */
    @Override
    public VacationDocumentEntity[] getByReporterAndDate(long reporterId, Date startDate, Date endDate) {
        // Documents overlapping the given date range
        return activeObjects.find(VacationDocumentEntity.class,
                        Query.select().where("REPORTER_ID = ?" +
                                " AND START_DATE <= ?" +
                                " AND END_DATE >= ?", reporterId, endDate, startDate)
                );
    }
}
