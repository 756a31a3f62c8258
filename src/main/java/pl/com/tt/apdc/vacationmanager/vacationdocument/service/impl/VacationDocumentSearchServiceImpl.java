/*
 * Answers range queries for one user's approved vacation. The DAO picks the candidate documents by
 * reporter and dates, each one is turned into a model, and the model's status decides which are
 * kept. Documents with any other status are dropped after their model is built.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;

/**
 * Dates and reporter are matched on the stored documents; whether one is approved is read from
 * its issue's current status.
 */
@Component
public class VacationDocumentSearchServiceImpl implements VacationDocumentSearchService {

    /**
     * The last three collaborators are handed into every VacationDocumentModel built here.
     */
    private final VacationDocumentDAO vacationDocumentDAO;
    private final IssueManager issueManager;
    private final ConfigurationService configurationService;
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public VacationDocumentSearchServiceImpl(VacationDocumentDAO vacationDocumentDAO,
            @ComponentImport IssueManager issueManager, ConfigurationService configurationService,
            @ComponentImport IssueTypeManager issueTypeManager) {
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.issueManager = issueManager;
        this.configurationService = configurationService;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public List<VacationDocumentModel> getApprovedBetween(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        // The user's numeric id, not the key, is the reporter id matched by the DAO. The bounds
        // become start-of-day Dates in the default zone. A model is built for each candidate
        // before filtering, since the status is read through the model. With no candidates the
        // result is an empty list.
        return Arrays.stream(vacationDocumentDAO.getByReporterAndDate(user.getId(),
                        DateConverter.toDate(startDate), DateConverter.toDate(endDate)))
                .map(entity -> new VacationDocumentModel(entity, issueManager, configurationService, issueTypeManager))
                .filter(document -> document.getStatus() == VacationDocumentModel.VacationDocumentStatus.APPROVED)
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
