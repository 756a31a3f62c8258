/*
 * Finds vacation documents whose Jira issue no longer exists and acts on each one.
 * getVacationDocumentsWithoutIssue loads every stored document and keeps those for which
 * IssueManager returns null. removeAllVacationDocumentsWithoutIssue logs each of those at error
 * level with a localized message. It then passes the document's issue ID and used-day count to
 * UserVacationServiceImpl.cancelVacation. This class deletes no rows directly.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service.impl;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.log4j.Logger;

import pl.com.tt.apdc.vacationmanager.uservacation.service.impl.UserVacationServiceImpl;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIntegrityService;

@Named
public class VacationDocumentIntegrityServiceImpl implements VacationDocumentIntegrityService {
    private static final Logger LOGGER = Logger.getLogger(VacationDocumentIntegrityServiceImpl.class);

    private final I18nHelper i18nHelper;
    private final IssueManager issueManager;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final UserVacationServiceImpl userVacationServiceImpl;

    @Inject
    public VacationDocumentIntegrityServiceImpl(@ComponentImport I18nHelper i18nHelper,
                                                @ComponentImport IssueManager issueManager,
                                                VacationDocumentDAO vacationDocumentDAO,
                                                UserVacationServiceImpl userVacationServiceImpl) {
        this.i18nHelper = i18nHelper;
        this.issueManager = issueManager;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.userVacationServiceImpl = userVacationServiceImpl;
    }

    /**
     * The message arguments are filled in this order: document ID, issue ID, used days, reporter
     * ID. If no document lacks an issue, nothing is logged or cancelled.
     */
    @Override
    public void removeAllVacationDocumentsWithoutIssue() {
        getVacationDocumentsWithoutIssue().stream().forEach(
                (entity) -> {
                    LOGGER.error(i18nHelper.getText(
                            "vacationmanager.vacationdocument.integrity.removing.without.issue",
                            entity.getID(), entity.getIssueId(), entity.getCalculatedDays(),
                            entity.getReporterId()
                    ));
                    // The day count is unboxed with intValue, so a null count throws and stops the
                    // remaining iterations.
                    userVacationServiceImpl.cancelVacation(entity.getIssueId(), entity.getCalculatedDays().intValue());
                }
        );
    }

    /**
     * Makes one getIssueObject call per stored document, so its cost grows with the table size. An
     * empty table gives an empty list, never null.
     */
    protected List<VacationDocumentEntity> getVacationDocumentsWithoutIssue() {
        List<VacationDocumentEntity> entities = new ArrayList<>();
        Arrays.stream(vacationDocumentDAO.getAll())
                .filter((entity) ->
                        issueManager.getIssueObject(entity.getIssueId()) == null
                ).forEach(
                        (entity) -> entities.add(entity)
                );
        return entities;
    }
}
