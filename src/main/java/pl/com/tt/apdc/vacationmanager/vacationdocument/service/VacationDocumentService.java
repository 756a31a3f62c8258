package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.issue.Issue;

import java.util.List;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;

/**
 * The record of which vacation request took days from which user vacation instance.
 */
@Transactional
public interface VacationDocumentService {

    /**
     * Records the issue against the instance; null when the document could not be stored.
     */
    VacationDocumentModel create(UserVacationInstanceModel userVacationInstance, Issue issue);

    /**
     * The instance's documents in stored order.
     */
    List<VacationDocumentModel> getByVacationInstance(UserVacationInstanceModel userVacationInstance);

    /**
     * False when the issue has no document.
     */
    boolean deleteWithIssueId(Long issueId);

    void deleteAll();
}
