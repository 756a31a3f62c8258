/*
 * Main admin page of the plugin. Once initial setup is done, a Save request copies each submitted
 * setting that was actually bound into the configuration service and its persistent store, and
 * reloads the scheduled job when its time changes. The page getters read the stored values back,
 * so the form shows what is saved. Two extra commands recalculate recurring vacations for all
 * users and delete all plugin data and configuration. Helper getters collect configuration errors
 * and the configurable groups and custom fields for display.
 */
package pl.com.tt.apdc.vacationmanager.configuration.action;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmCustomField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationDataService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationValidationService;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

/**
 * Controller for the main Vacation Manager page action.
 * Provides api to change hr users' permissions, job time setting, automatic summary,
 * clear configuration and recalculate users' vacation days for all users.
 */
public class ConfigureVacationManagerAction extends ActionSupport {
    private final String saveBtnVal = "Save";
    private final ConfigurationDataService configurationDataService;
    private final UserVacationJob userVacationJob;
    private final UserVacationManager userVacationManager;
    private final VacationKindService vacationKindService;
    private final HolidayManagementService holidayManagementService;
    private final VacationDocumentService vacationDocumentService;
    private final UserVacationDefinitionService userVacationDefinitionService;
    private final UserVacationInstanceService userVacationInstanceService;
    private final ConfigurationValidationService configurationValidationService;
    private final I18nHelper i18nHelper;

    /**
     * Values bound from the request; null means the form did not send that setting, and doExecute
     * skips it.
     */
    private Boolean autoSummary;
    private String autoSummaryText;
    private Boolean hrManageUsers;
    private Boolean hrManageSupervisors;
    private Integer jobTime;
    /**
     * Flag passed in the request and only echoed back to the view.
     */
    private Boolean justCreated;
    private Boolean showUserPickerWarning;

    @Autowired
    public ConfigureVacationManagerAction(ConfigurationDataService configurationDataService,
                                          UserVacationJob userVacationJob,
                                          UserVacationManager userVacationManager,
                                          VacationKindService vacationKindService,
                                          HolidayManagementService holidayManagementService,
                                          VacationDocumentService vacationDocumentService,
                                          UserVacationDefinitionService userVacationDefinitionService,
                                          UserVacationInstanceService userVacationInstanceService,
                                          ConfigurationValidationService configurationValidationService,
                                          @ComponentImport I18nHelper i18nHelper) {
        this.configurationDataService = configurationDataService;
        this.userVacationJob = userVacationJob;
        this.userVacationManager = userVacationManager;
        this.vacationKindService = vacationKindService;
        this.holidayManagementService = holidayManagementService;
        this.vacationDocumentService = vacationDocumentService;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.configurationValidationService = configurationValidationService;
        this.i18nHelper = i18nHelper;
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
        // The setup check comes before any save handling, so no setting is written until the
        // plugin is configured; the user is sent to the default command of initProject instead.
        if (!configurationService.isConfigurationDone()) {
            return getRedirect("initProject!default.jspa");
        }
        if (getAction() != null && getAction().compareToIgnoreCase(saveBtnVal) == 0) {
            if (autoSummary != null) {
                configurationService.setAutomaticSummary(autoSummary);
                // Persists the value read back from the configuration service rather than the raw
                // request field.
                configurationDataService.updateAutomaticSummary(configurationService.isAutomaticSummary());
            }
            // The two HR permissions are saved only together; sending just one leaves both
            // unchanged.
            if (hrManageUsers != null && hrManageSupervisors != null) {
                configurationService.setCanHrManageUsers(hrManageUsers);
                configurationService.setCanHrManageSupervisors(hrManageSupervisors);
                configurationDataService.updateHrGroupManagePermissions(hrManageUsers, hrManageSupervisors);
            }
            if (jobTime != null) {
                configurationService.setJobTime(jobTime);
                configurationDataService.updateJobTime(jobTime);
                // The job runner is reloaded only when a job time was submitted; other settings
                // leave it alone.
                userVacationJob.reloadJobRunner();
            }
            // Blank or whitespace-only text is ignored, so this form cannot clear the summary
            // text; e.g. "   " leaves the previous text in place.
            if (autoSummaryText != null && autoSummaryText.trim().length() > 0) {
                configurationService.setAutomaticSummaryText(autoSummaryText);
                configurationDataService.updateAutomaticSummaryText(autoSummaryText);
            }
            if (showUserPickerWarning != null) {
                configurationService.setShowUserPickerWarning(showUserPickerWarning);
                configurationDataService.updateShowUserPickerWarning(showUserPickerWarning);
            }
        }
        return "success";
    }

    /**
     * Recalculates recurring vacations for all users through the manager, then redirects back to
     * the main configuration page.
     */
    public String doRecalculateVacations() {
        userVacationManager.updateAllRecurringVacations();
        return getRedirect("configureVacationManager.jspa");
    }

    /**
     * Jira checks the XSRF token before this command runs. A user who is not an admin gets the
     * plain "success" result and nothing is deleted. For an admin, data is removed in a fixed
     * order: holidays, documents, vacation instances, vacation definitions and kinds. Then the
     * stored configuration is cleared and the in-memory state reset, and the user is redirected to
     * the marketplace page of the plugin manager.
     */
    @RequiresXsrfCheck
    public String doClearConfiguration() {
        if (hasPermissionsToView()) {
            holidayManagementService.deleteAll();
            vacationDocumentService.deleteAll();
            userVacationInstanceService.deleteAll();
            userVacationDefinitionService.deleteAll();
            vacationKindService.deleteAll();
            configurationDataService.clearConfiguration();
            configurationService.reset();

            return getRedirect("/plugins/servlet/upm/marketplace/featured");
        }
        return "success";
    }

    /**
     * Adds no checks of its own; only the inherited validation runs.
     */
    @Override
    protected void doValidation() {
        super.doValidation();
    }

    /**
     * These getters read the configuration service, not the bound fields, so after a save the page
     * shows what was actually stored.
     */
    public Boolean getAutoSummary() {
        return configurationService.isAutomaticSummary();
    }

    public void setAutoSummary(Boolean autoSummary) {
        this.autoSummary = autoSummary;
    }

    public String getAutoSummaryText() {
        return configurationService.getAutomaticSummaryText();
    }

    public void setAutoSummaryText(String autoSummaryText) {
        this.autoSummaryText = autoSummaryText;
    }

    public Boolean getHrManageUsers() {
        return configurationService.getCanHrManageUsers();
    }

    public void setHrManageUsers(Boolean hrManageUsers) {
        this.hrManageUsers = hrManageUsers;
    }

    public Boolean getHrManageSupervisors() {
        return configurationService.getCanHrManageSupervisors();
    }

    public void setHrManageSupervisors(Boolean hrManageSupervisors) {
        this.hrManageSupervisors = hrManageSupervisors;
    }

    public String getSaveBtnVal() {
        return saveBtnVal;
    }

    public Integer getJobTime() {
        return configurationService.getJobTime();
    }

    public void setJobTime(Integer jobTime) {
        this.jobTime = jobTime;
    }

    public void setJustCreated(Boolean justCreated) {
        this.justCreated = justCreated;
    }

    public Boolean getJustCreated() {
        return this.justCreated;
    }

    public Date getJobLastFireTime() {
        return configurationDataService.getConfiguration().getJobLastFireTime();
    }

    /**
     * Unlike the other getters, this one reads the persisted configuration record rather than the
     * configuration service.
     */
    public Boolean getShowUserPickerWarning() {
        return configurationDataService.getConfiguration().getShowUserPickerWarning();
    }

    public void setShowUserPickerWarning(Boolean showUserPickerWarning) {
        this.showUserPickerWarning = showUserPickerWarning;
    }

    /**
     * Joins project, issue type and field errors in that order; each field error gets a translated
     * hint appended after a space, so "X" becomes "X " followed by the hint text.
     */
    public Collection<String> getConfigurationErrors() {
        Collection<String> errors = new LinkedList<>();
        errors.addAll(configurationValidationService.getProjectConfigurationErrors());
        errors.addAll(configurationValidationService.getIssueTypesConfigurationErrors());
        errors.addAll(configurationValidationService.getFieldsConfigurationErrors().stream()
                .map(error -> error + " " + i18nHelper.getText("vacationmanager.action.error.cf.not.exists.more.info"))
                .collect(Collectors.toList()));
        return errors;
    }

    /**
     * Builds an insertion-ordered map in enum declaration order, keeping only configurable groups
     * and pairing each with the Group the configuration service finds for it.
     */
    public Map<UserGroup, Group> getUserGroups() {
        Map<UserGroup, Group> groups = new LinkedHashMap<>();
        for (UserGroup group : UserGroup.values()) {
            if (group.isConfigurable()) {
                groups.put(group, configurationService.getGroup(group));
            }
        }
        return groups;
    }

    /**
     * Same pattern for custom fields: configurable enum entries in declaration order, each mapped
     * to the Jira field the configuration finds for it.
     */
    public Map<VmCustomField, CustomField> getCustomFields() {
        Map<VmCustomField, CustomField> fields = new LinkedHashMap<>();
        for (VmCustomField field : VmCustomField.values()) {
            if (field.isConfigurable()) {
                fields.put(field, configurationService.getCustomField(field));
            }
        }
        return fields;
    }
}
