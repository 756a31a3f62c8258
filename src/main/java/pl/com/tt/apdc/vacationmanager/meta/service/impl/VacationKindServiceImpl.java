/*
 * Stores and reads vacation kinds through VacationKindDAO, and wraps each entity it returns in a
 * VacationKindModel built with the IssueTypeManager. createAndAddToScreen first creates a Jira
 * issue type. It then attaches that type to the screen schemes and field configuration scheme
 * taken from ConfigurationService, and only then saves the kind that refers to the issue type's
 * id. delete removes one entity, while deleteCascade first removes every user vacation definition
 * tied to the kind through UserVacationDefinitionService.
 */
package pl.com.tt.apdc.vacationmanager.meta.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypesService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.ScreenService;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.dao.VacationKindDAO;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;

@ExportAsDevService(VacationKindService.class)
@Component
public class VacationKindServiceImpl implements VacationKindService {

    private final VacationKindDAO vacationKindDAO;
    private final IssueTypesService issueTypesService;
    private final ScreenService screenService;
    private final ConfigurationService configurationService;
    private final UserVacationDefinitionService userVacationDefinitionService;
    /**
     * Passed into every VacationKindModel built from an entity.
     */
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public VacationKindServiceImpl(VacationKindDAO vacationKindDAO, IssueTypesService issueTypesService,
            ScreenService screenService, ConfigurationService configurationService,
            UserVacationDefinitionService userVacationDefinitionService, IssueTypeManager issueTypeManager) {
        this.vacationKindDAO = vacationKindDAO;
        this.issueTypesService = issueTypesService;
        this.screenService = screenService;
        this.configurationService = configurationService;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public boolean create(VacationKindModel vacationKind) {
        // A null result from the DAO is reported as false rather than thrown.
        return vacationKindDAO.create(vacationKind) != null;
    }

    @Override
    public boolean createAndAddToScreen(InitVacationKindModel initIssueTypeDataModel) {
        // The issue type comes first because its id is needed for the model and the type must
        // exist before it can be added to schemes.
        IssueType issueType = issueTypesService.createNewIssueType(initIssueTypeDataModel.getIssueTypeName(),
                initIssueTypeDataModel.getIssueTypeDescription(), null);
        VacationKindModel vacationKind = createVacationKindModel(initIssueTypeDataModel, issueType.getId());
        screenService.addSchemeAndIssueTypeToIssueTypeScreenScheme(configurationService.getFieldScreenScheme(),
                configurationService.getIssueTypeScreenScheme(), issueType);
        issueTypesService.addIssueTypeToScheme(configurationService.getFieldConfigScheme(), issueType);

        // The kind is saved last and reuses create, so the returned flag reflects only this final
        // DAO write.
        return create(vacationKind);
    }

    private VacationKindModel createVacationKindModel(InitVacationKindModel initVacationKindModel,
            String issueTypeId) {
        // The kind's name is copied from the issue type name, so both carry the same label.
        VacationKindModel.VacationKindModelBuilder builder = new VacationKindModel.VacationKindModelBuilder()
                .setIssueTypeId(issueTypeId)
                .setCarryOver(initVacationKindModel.getCarryOver())
                .setDefaultDayLimit(initVacationKindModel.getDefaultDayLimit())
                .setHasDayLimit(initVacationKindModel.getHasDayLimit())
                .setName(initVacationKindModel.getIssueTypeName())
                .setVacationKindType(initVacationKindModel.getKindType())
                .setValidThrough(initVacationKindModel.getValidThrough());
        // The period is optional; without a period definition the builder gets no period values.
        if (initVacationKindModel.getPeriodDefinition() != null) {
            builder.setPeriod(initVacationKindModel.getPeriodDefinition().getType(),
                    initVacationKindModel.getPeriodDefinition().getValue(),
                    initVacationKindModel.getPeriodDefinition().getStartDate());
        }
        return builder.build();
    }

    @Override
    public VacationKindModel getById(int id) {
        VacationKindEntity entity = vacationKindDAO.getById(id);
        // Returns null instead of a model when no row has this id.
        return entity != null ? new VacationKindModel(entity, issueTypeManager) : null;
    }

    @Override
    public VacationKindModel getByIssueTypeId(String issueTypeId) {
        VacationKindEntity entity = vacationKindDAO.getByIssueTypeId(issueTypeId);
        return entity != null ? new VacationKindModel(entity, issueTypeManager) : null;
    }

    @Override
    public List<VacationKindModel> getAll() {
        List<VacationKindModel> models = new ArrayList<>();
        // The DAO hands back an array; each entity becomes a model in the same order, and an empty
        // array yields an empty list.
        Arrays.stream(vacationKindDAO.getAll())
                .forEach(entity -> models.add(new VacationKindModel(entity, issueTypeManager)));
        return models;
    }

    @Override
    public List<VacationKindModel> getByVacationKindType(VacationKindType vacationKindType) {
        List<VacationKindModel> models = new ArrayList<>();
        Arrays.stream(vacationKindDAO.getByVacationKindType(vacationKindType))
                .forEach(entity -> models.add(new VacationKindModel(entity, issueTypeManager)));
        return models;
    }

    @Override
    public boolean hasDefinitions(VacationKindModel vacationKind) {
        // Loads the full list of definitions for the kind only to test whether it is non-empty.
        return userVacationDefinitionService.getAllByVacationKind(vacationKind).size() > 0;
    }

    @Override
    public boolean delete(VacationKindModel vacationKind) {
        // Re-reads the entity by the model's id, so a model whose row no longer exists returns
        // false without calling the DAO delete.
        VacationKindEntity entity = vacationKindDAO.getById(vacationKind.getId());
        if (entity == null) {
            return false;
        }

        vacationKindDAO.delete(entity);
        return true;
    }

    @Override
    public boolean deleteCascade(VacationKindModel vacationKind) {
        List<UserVacationDefinitionModel> definitions = userVacationDefinitionService
                .getAllByVacationKind(vacationKind);
        // Each definition is removed with its own cascade before the kind, so no remaining
        // definition points at a deleted kind; the returned flag reflects only the final kind
        // delete.
        definitions.stream().forEach(definition -> {
            userVacationDefinitionService.deleteCascade(definition);
        });
        return delete(vacationKind);
    }

    @Override
    public void deleteAll() {
        // Delegates straight to the DAO, with no hasDefinitions check like the one deleteCascade
        // relies on.
        vacationKindDAO.deleteAll();
    }

}
