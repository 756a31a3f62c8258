/*
 * Lets a system admin choose the user, supervisor and HR group names for the plugin. On a Save
 * request, doValidation first rejects any group that is missing or not known to Jira. doExecute
 * then writes each name into the in-memory configuration service and its persistent store, and may
 * replace the project's issue security and permission schemes. It always limits the supervisor
 * user picker to the supervisor group before redirecting to the main configuration page. Without
 * Save it only renders the form, whose getters fall back to the configured names.
 */
package pl.com.tt.apdc.vacationmanager.configuration.action;

import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationDataService;
import pl.com.tt.apdc.vacationmanager.initialsetup.CreateVacationManagerConfiguration;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.CustomFieldService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.PermissionDefinition;

/**
 * Controller for group configuration action page.
 * Provides api for actions for changing user, supervisor and hr groups.
 * Creates new security scheme each time user groups are changed, unless scheme modification is turned off.
 */
public class ConfigureGroups extends ActionSupport {
    private final String saveBtnVal = "Save";

    private final ConfigurationDataService configurationDataService;
    private final GroupManager groupManager;
    private final CreateVacationManagerConfiguration createVacationManagerConfiguration;
    private final PermissionSchemeManager permissionSchemeManager;
    private final CustomFieldService customFieldService;
    private final I18nHelper i18nHelper;

    private String groupUsers;
    private String groupSupervisors;
    private String groupHr;
    /**
     * Defaults to true, so both schemes are rebuilt on save unless the request binds false.
     */
    private Boolean modifyScheme = true;

    @Autowired
    public ConfigureGroups(ConfigurationDataService configurationDataService,
                           GroupManager groupManager,
                           CreateVacationManagerConfiguration createVacationManagerConfiguration,
                           @ComponentImport PermissionSchemeManager permissionSchemeManager,
                           @ComponentImport CustomFieldService customFieldService,
                           @ComponentImport I18nHelper i18nHelper) {
        this.configurationDataService = configurationDataService;
        this.groupManager = groupManager;
        this.createVacationManagerConfiguration = createVacationManagerConfiguration;
        this.permissionSchemeManager = permissionSchemeManager;
        this.customFieldService = customFieldService;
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
        // The match ignores case, so "save" or "SAVE" also save; any other action value, or none,
        // just shows the form.
        if (getAction() != null && getAction().compareToIgnoreCase(saveBtnVal) == 0) {
            // Each name is set on the configuration service and then persisted, so the in-memory
            // value and the stored record stay in step.
            configurationService.setGroupNameUsers(groupUsers);
            configurationDataService.updateUsersGroupName(groupUsers);
            configurationService.setGroupNameSupervisors(groupSupervisors);
            configurationDataService.updateSupervisorGroupName(groupSupervisors);
            configurationService.setGroupNameHr(groupHr);
            configurationDataService.updateHrGroupName(groupHr);

            if (modifyScheme) {
                updateProjectSecurityScheme();
                updateProjectPermissionScheme();
            }
            // Must run after the supervisor name is set above, because updateCustomFields reads
            // that group back from the configuration service.
            updateCustomFields();

            return getRedirect("configureVacationManager.jspa");
        }
        return "success";
    }

    @Override
    protected void doValidation() {
        // Validation applies only to Save; each error is keyed to its form field, and the
        // inherited WebWork flow does not reach doExecute while any error is present.
        if (getAction() != null && getAction().equalsIgnoreCase(saveBtnVal)) {
            if (groupUsers == null || !groupManager.groupExists(groupUsers)) {
                getErrors().put("groupUsersValidator", i18nHelper.getText("vacationmanager.action.error.group.not.exists"));
            }
            if (groupSupervisors == null || !groupManager.groupExists(groupSupervisors)) {
                getErrors().put("groupSupervisorsValidator", i18nHelper.getText("vacationmanager.action.error.group.not.exists"));
            }
            if (groupHr == null || !groupManager.groupExists(groupHr)) {
                getErrors().put("groupHrValidator", i18nHelper.getText("vacationmanager.action.error.group.not.exists"));
            }
        }
    }

    private void updateProjectSecurityScheme() {
        Project project = configurationService.getProject();
        // The scheme name is translated text that takes the project key as its argument; the
        // single level built below is the default and is granted to the assignee, the reporter and
        // the HR group.
        IssueSecurityDefinition issueSecurityDefinition =
                new IssueSecurityDefinition(i18nHelper.getText("vacationmanager.initialsetup.issue.security.scheme.name", project.getKey()), "Issue Security Scheme for Vacation Manager plugin");
        issueSecurityDefinition
                .addSecurityLevel("User, Supervisor and HR admins", "Default Vacation Manager plugin Security Scheme")
                .setDefaultLevel()
                .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_ASSIGNEE)
                .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_REPORTER)
                .addRole(IssueSecurityDefinition.IssueSecurityRole.GROUP_HR);

        Scheme schemeCreated = createVacationManagerConfiguration.createIssueSecurityScheme(issueSecurityDefinition);
        // The old scheme id is fetched as an argument, so it is read while the project still has
        // its previous scheme; this lets the levels of existing issues be mapped onto the new
        // scheme.
        createVacationManagerConfiguration.getIssueSecurityService()
                .assignSecuritySchemeToProject(
                        project,
                        schemeCreated, mapOldSchemeSecurityLevelsToNew(createVacationManagerConfiguration.getIssueSecurityService().getIssueSecuritySchemeManager().getSchemeIdFor(project), schemeCreated.getId()));
    }

    /**
     * Maps every level of the old scheme to the single level named "User, Supervisor and HR
     * admins" in the new scheme, e.g. old levels 10 and 11 both map to new level 20. An old scheme
     * with no levels gives an empty map, and the new level is looked up again on each pass.
     */
    private Map<Long, Long> mapOldSchemeSecurityLevelsToNew(Long oldSchemeId, Long newSchemeId) {
        Map<Long, Long> map = new HashMap<>();
        List<IssueSecurityLevel> securityLevels = createVacationManagerConfiguration.getIssueSecurityService().getIssueSecurityLevelManager().getIssueSecurityLevels(oldSchemeId);
        for (IssueSecurityLevel securityLevel : securityLevels) {
            map.put(securityLevel.getId(), createVacationManagerConfiguration.getIssueSecurityService().getIssueSecurityLevelManager().getSecurityLevelByNameAndSchema("User, Supervisor and HR admins", newSchemeId).getId());
        }
        return map;
    }

    private void updateProjectPermissionScheme() {
        Project project = configurationService.getProject();
        // Detaches the permission schemes the project has now before the replacement is built from
        // the grant list of the setup component and applied.
        permissionSchemeManager.removeSchemesFromProject(project);

        PermissionDefinition pd = new PermissionDefinition(i18nHelper.getText("vacationmanager.initialsetup.permission.scheme.name", project.getKey()), "Permission Scheme for Vacation Manager plugin");
        pd.setPermissionGrantList(createVacationManagerConfiguration.getBuildedPermissionGrantList());
        createVacationManagerConfiguration.createPermissionSchemeConfiguration(project, pd);
    }

    /**
     * Builds a one-off CustomFieldsDefinition with a field whose arguments are all null, only to
     * get a FieldFilter. The filter is enabled, limited to the supervisor group, and applied to
     * the user picker whose id the configuration holds as the supervisor field.
     */
    private void updateCustomFields() {
        Long cfSupervisorId = configurationService.getCfSupervisorId();

        CustomFieldsDefinition.CustomFieldDefinition.FieldFilter fieldFilter = new CustomFieldsDefinition()
                .addCustomField(null, null, null)
                .defineFieldFilter()
                .addGroup(configurationService.getGroupNameSupervisors())
                .setEnabled(true);

        customFieldService.addFilterToUserPickerField(fieldFilter, cfSupervisorId);
    }

    /**
     * Returns the submitted name when one was bound and the configured name otherwise, so the form
     * opens prefilled and shows rejected input again after validation fails.
     */
    public String getGroupUsers() {
        return groupUsers != null ? groupUsers : configurationService.getGroupNameUsers();
    }

    public void setGroupUsers(String groupUsers) {
        this.groupUsers = groupUsers;
    }

    public String getGroupSupervisors() {
        return groupSupervisors != null ? groupSupervisors : configurationService.getGroupNameSupervisors();
    }

    public void setGroupSupervisors(String groupSupervisors) {
        this.groupSupervisors = groupSupervisors;
    }

    public String getGroupHr() {
        return groupHr != null ? groupHr : configurationService.getGroupNameHr();
    }

    public void setGroupHr(String groupHr) {
        this.groupHr = groupHr;
    }

    public String getSaveBtnVal() {
        return saveBtnVal;
    }

    public Boolean getModifyScheme() {
        return modifyScheme;
    }

    public void setModifyScheme(Boolean modifyScheme) {
        this.modifyScheme = modifyScheme;
    }
}
