package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

/**
 * Keeps the stored vacation documents in step with Jira's issues.
 */
public interface VacationDocumentIntegrityService {

    /**
     * Cancels every vacation document whose issue no longer exists, giving its days back.
     */
    void removeAllVacationDocumentsWithoutIssue();
}
