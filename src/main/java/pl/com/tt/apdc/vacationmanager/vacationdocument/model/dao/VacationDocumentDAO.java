package pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao;

import com.atlassian.jira.issue.Issue;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;

/**
 * Storage of vacation documents. Single lookups give null when nothing matches, array lookups a
 * possibly empty array.
 */
public interface VacationDocumentDAO {

    /**
     * Copies the issue's values into a new row linked to the instance; null when the instance is
     * not stored or the issue lacks a value.
     */
    VacationDocumentEntity create(UserVacationInstanceModel userVacationInstance, Issue issue);

    VacationDocumentEntity[] getAll();

    VacationDocumentEntity get(Integer id);

    VacationDocumentEntity[] getByInstanceId(Integer userVacationInstanceId);

    VacationDocumentEntity getByIssueId(long issueId);

    /**
     * The reporter's documents that share at least one day with the inclusive range.
     */
    VacationDocumentEntity[] getByReporterAndDate(long reporterId, Date startDate, Date endDate);

    /**
     * False when no row has this id.
     */
    boolean delete(Integer id);

    void delete(VacationDocumentEntity entity);

    void deleteAll();
}
