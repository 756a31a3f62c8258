/*
 * Lets a system admin point each plugin field role at an existing Jira custom field id. The roles
 * are chart, comment, start date, end date, supervisor, coverage person and used vacation days.
 * Setters do not change the configuration directly: each one queues a change. Only a Save request
 * runs the queue in the order the setters were called, clears it and saves the configuration
 * before redirecting to the main page. The type-filtered getters supply the form's choices, and
 * the id getters show the stored mapping.
 */
package pl.com.tt.apdc.vacationmanager.configuration.action;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.customfield.CustomFieldSearchService;

/**
 * Controller for fields configuration action page.
 * Provides api to assign selected plugin custom fields to actual custom fields in jira.
 */
public class MapFieldsAction extends ActionSupport {
    private final String saveBtnVal = "Save";

    private final CustomFieldManager customFieldManager;
    /**
     * Injected through the constructor; it hides the inherited field of the same name. Methods of
     * this class use this one, while inherited ones such as getProject still use the parent's
     * field.
     */
    private final ConfigurationService configurationService;
    private final CustomFieldSearchService customFieldSearchService;
    /**
     * Configuration writes queued during request binding; nothing here changes the configuration
     * until doExecute runs them.
     */
    private final List<Runnable> pendingChanges = new ArrayList<>();

    /**
     * This class's own action value; the overridden getAction and setAction use it instead of the
     * inherited field.
     */
    private String action;

    @Autowired
    public MapFieldsAction(@ComponentImport CustomFieldManager customFieldManager,
                           @ComponentImport ConfigurationService configurationService,
                           CustomFieldSearchService customFieldSearchService) {
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
        this.customFieldSearchService = customFieldSearchService;
    }

    @Override
    public boolean hasPermissionsToView() {
        if (isAdmin()) {
            return true;
        }
        return false;
    }

    @Override
    protected String doExecute() throws Exception {
        if (getAction() != null && getAction().compareToIgnoreCase(saveBtnVal) == 0) {
            // Changes run in setter-call order, so if one id is bound twice the later value wins;
            // the queue is cleared before saveConfiguration persists the result.
            for (Runnable change : pendingChanges) {
                change.run();
            }
            pendingChanges.clear();
            configurationService.saveConfiguration();
            return getRedirect("configureVacationManager.jspa");
        }
        return "success";
    }

    public List<CustomField> getCustomFields() {
        return customFieldManager.getCustomFieldObjects(null, "-4");
    }

    /**
     * Id getters read the configuration directly, so they show the stored mapping even while
     * changes from this request are still queued.
     */
    public Long getCfChartId() {
        return configurationService.getCfChartId();
    }

    public void setCfChartId(Long cfChartId) {
        // Defers the write; the argument is captured now, and a null id is queued like any other
        // value.
        pendingChanges.add(() -> this.configurationService.setCfChartId(cfChartId));
    }

    public Long getCfCommentId() {
        return configurationService.getCfCommentId();
    }

    public void setCfCommentId(Long cfCommentId) {
        pendingChanges.add(() -> configurationService.setCfCommentId(cfCommentId));
    }

    public Long getCfStartDateId() {
        return configurationService.getCfStartDateId();
    }

    public void setCfStartDateId(Long cfStartDateId) {
        pendingChanges.add(() -> configurationService.setCfStartDateId(cfStartDateId));
    }

    public Long getCfEndDateId() {
        return configurationService.getCfEndDateId();
    }

    public void setCfEndDateId(Long cfEndDateId) {
        pendingChanges.add(() -> configurationService.setCfEndDateId(cfEndDateId));
    }

    public Long getCfSupervisorId() {
        return configurationService.getCfSupervisorId();
    }

    public void setCfSupervisorId(Long cfSupervisorId) {
        pendingChanges.add(() -> configurationService.setCfSupervisorId(cfSupervisorId));
    }

    public Long getCfCoveragePersonId() {
        return configurationService.getCfCoveragePersonId();
    }

    public void setCfCoveragePersonId(Long cfCoveragePersonId) {
        pendingChanges.add(() -> configurationService.setCfCoveragePersonId(cfCoveragePersonId));
    }

    public Long getCfUsedVacationDaysId() {
        return configurationService.getCfUsedVacationDaysId();
    }

    public void setCfUsedVacationDaysId(Long cfUsedVacationDaysId) {
        pendingChanges.add(() -> configurationService.setCfUsedVacationDaysId(cfUsedVacationDaysId));
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    public String getSaveBtnVal() {
        return saveBtnVal;
    }

    /**
     * Each type-specific getter returns the custom fields of one field type, as the search service
     * defines it, so a role can be matched only with fields of that kind.
     */
    public List<CustomField> getDatePickerCustomFields() {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.DATE_PICKER);
    }

    public List<CustomField> getChartCustomFields() {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.VM_DAYS_CHART);
    }

    public List<CustomField> getNumberCustomFields() {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.NUMBER);
    }

    public List<CustomField> getUserPickerCustomFields() {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.USER_PICKER);
    }

    public List<CustomField> getTextAreaCustomFields() {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.TEXT_AREA);
    }
}
