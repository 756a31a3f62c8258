/*
 * Stores and removes the records that link vacation requests to user vacation instances. Each
 * operation is handed to the DAO, and each entity it returns is wrapped in a model that carries
 * the issue manager, configuration and issue type manager. Create and lookup build models, while
 * the delete methods work on entities alone.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

/**
 * Models are read from the documents' issues, so those issues must still exist.
 */
@Component
public class VacationDocumentServiceImpl implements VacationDocumentService {

    private final VacationDocumentDAO vacationDocumentDAO;
    private final IssueManager issueManager;
    private final ConfigurationService configurationService;
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public VacationDocumentServiceImpl(VacationDocumentDAO vacationDocumentDAO,
            @ComponentImport IssueManager issueManager, ConfigurationService configurationService,
            @ComponentImport IssueTypeManager issueTypeManager) {
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.issueManager = issueManager;
        this.configurationService = configurationService;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public VacationDocumentModel create(UserVacationInstanceModel userVacationInstance, Issue issue) {
        // The DAO's null, as for an unstored instance or an issue lacking a value, is returned as
        // null instead of being wrapped.
        VacationDocumentEntity entity = vacationDocumentDAO.create(userVacationInstance, issue);
        return entity != null ? toModel(entity) : null;
    }

    @Override
    public List<VacationDocumentModel> getByVacationInstance(UserVacationInstanceModel userVacationInstance) {
        // Every document of the instance becomes a model, so each document's issue is read here.
        // An instance with no documents gives an empty list.
        return Arrays.stream(vacationDocumentDAO.getByInstanceId(userVacationInstance.getId()))
                .map(this::toModel).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Works from the stored document alone, so also after the issue was deleted.
     */
    @Override
    public boolean deleteWithIssueId(Long issueId) {
        // The lookup gives null when no row has this issue id, and that case answers false without
        // deleting anything.
        VacationDocumentEntity entity = vacationDocumentDAO.getByIssueId(issueId);
        if (entity == null) {
            return false;
        }
        // Deletes the loaded entity itself rather than deleting by id.
        vacationDocumentDAO.delete(entity);
        return true;
    }

    @Override
    public void deleteAll() {
        // Removes every stored document row at once.
        vacationDocumentDAO.deleteAll();
    }

    private VacationDocumentModel toModel(VacationDocumentEntity entity) {
        // Built with the same collaborators the search service passes, so both services produce
        // models the same way.
        return new VacationDocumentModel(entity, issueManager, configurationService, issueTypeManager);
    }
}
