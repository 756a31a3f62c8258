/*
 * Drives the administration screens (configuration, field mapping and groups) through the plugin
 * host, logging in as admin or hr before each call. Every test except the first builds the
 * vacation project with setUpVacationProject first. It then saves form values, either through
 * validateAndExecute or through a named command, and reads them back from a fresh action, from the
 * services, or after restartHost to show they were stored rather than held in memory.
 * ActionRequest pairs a prepared action with the redirect it sets, so request is used wherever the
 * target of a redirect matters.
 */
package pl.com.tt.apdc.vacationmanager.configuration;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.AbstractSchemeManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.scheduler.SchedulerService;

import host.PluginHost;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.configuration.action.ConfigureGroups;
import pl.com.tt.apdc.vacationmanager.configuration.action.ConfigureVacationManagerAction;
import pl.com.tt.apdc.vacationmanager.configuration.action.MapFieldsAction;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationDataService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.CustomFieldService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueSecurityService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigurationScreensTest extends PluginTestBase {

    /**
     * A short alias, used like the fully qualified names below; commands are appended to it with
     * "!", as in "!ClearConfiguration".
     */
    private static final String CONFIGURE = "configureVacationManager";
    private static final String MAP_FIELDS = "pl.com.tt.apdc.vacationmanager.configuration.action.MapFieldsAction";
    private static final String GROUPS = "pl.com.tt.apdc.vacationmanager.configuration.action.ConfigureGroups";
    /**
     * The "!default" suffix selects the button's default command, which here only redirects: to
     * the wizard before setup and to the configuration screen after it.
     */
    private static final String BUTTON = "pl.com.tt.apdc.vacationmanager.initialsetup.action.ConfigureButtonAction!default";

    /**
     * Before setup, both the button and the configuration screen send admin to the init wizard.
     * The button's target keeps its "/secure/" prefix while the screen's redirect is relative, so
     * the two strings differ.
     */
    @Test
    public void theSetupButtonAndTheScreenLeadToTheWizardUntilTheSetupIsDone() throws Exception {
        host.login("admin");
        assertEquals("/secure/initProject!default.jspa", host.action(BUTTON, Map.of(), Map.of()).redirect);
        PluginHost.ActionRequest screen = request(CONFIGURE);
        // The screen answers "none" instead of rendering, because it only redirects while nothing
        // is configured.
        assertEquals("none", validateAndExecute(screen.action));
        assertEquals("initProject!default.jspa", screen.redirect());
        setUpVacationProject();
        // Logs in again so the second press does not depend on which user setUpVacationProject
        // leaves logged in.
        host.login("admin");
        assertEquals("/secure/configureVacationManager.jspa", host.action(BUTTON, Map.of(), Map.of()).redirect);
    }

    /**
     * The first save sets all six values. The second save must leave them unchanged, and they must
     * read the same from a new action and again after a restart.
     */
    @Test
    public void savedSettingsShowOnTheScreenAndOutliveARestart() throws Exception {
        setUpVacationProject();
        host.login("admin");
        // jobTime is the hour of the daily job; assertSettings expects it as the cron "0 0 5 * *
        // ?", meaning second 0, minute 0, hour 5, every day.
        assertEquals("success", validateAndExecute(action(CONFIGURE, "action", "Save", "autoSummary", "false",
                "autoSummaryText", "${reporter} away", "hrManageUsers", "false", "hrManageSupervisors", "true",
                "jobTime", "5", "showUserPickerWarning", "false")));
        // A blank text and a lone HR flag change nothing.
        assertEquals("success", validateAndExecute(action(CONFIGURE, "action", "Save", "autoSummaryText", " ",
                "hrManageUsers", "true")));
        assertSettings(action(CONFIGURE));
        restartHost();
        assertSettings(action(CONFIGURE));
    }

    /**
     * Reads the values back through the screen's getters and through the scheduler, so a setting
     * that only reached the form would fail the cron check.
     */
    private void assertSettings(ConfigureVacationManagerAction screen) {
        assertFalse(screen.getAutoSummary());
        assertEquals("${reporter} away", screen.getAutoSummaryText());
        assertFalse(screen.getHrManageUsers());
        assertTrue(screen.getHrManageSupervisors());
        assertEquals(Integer.valueOf(5), screen.getJobTime());
        assertFalse(screen.getShowUserPickerWarning());
        // Takes the first scheduled job, which assumes the vacation job is the only one
        // registered.
        assertEquals("0 0 5 * * ?", get(SchedulerService.class).getJobs().get(0).getSchedule().getCronExpression());
    }

    /**
     * Recalculation and clearing as admin, with hr shown to be unable to clear; the clear must
     * empty configuration, kinds, instances and free days, and stay empty after a restart.
     */
    @Test
    public void recalculateAddsTheMissingPeriodsAndClearRemovesEverythingForAnAdministratorOnly() throws Exception {
        setUpVacationProject();
        VacationKindModel kind = get(VacationKindService.class).getAll().get(0);
        // One stored period starting last year with no days used. Recalculation should then yield
        // three periods: last year, this year and next year.
        UserVacationDefinitionModel definition = storeDefinitionWithOnePeriod(kind, LocalDate.now().getYear() - 1, 0);
        get(HolidayManagementService.class).addFreeDay(LocalDate.of(2020, 12, 25), true, "Christmas");

        host.login("admin");
        PluginHost.ActionRequest recalculate = request(CONFIGURE);
        // Called directly on the prepared action, so the redirect it sets can be read back from
        // the request.
        assertEquals("none", ((ConfigureVacationManagerAction) recalculate.action).doRecalculateVacations());
        assertEquals("configureVacationManager.jspa", recalculate.redirect());
        // Three periods: the one stored plus the two added for the current and the next year.
        assertEquals(3, get(UserVacationInstanceService.class).getInstances(definition.getId()).size());
        assertNotNull(((ConfigureVacationManagerAction) action(CONFIGURE)).getJobLastFireTime());

        host.login("hr");
        // For hr the call answers "success" but leaves the configuration in place; only the admin
        // path below removes it.
        assertEquals("success", ((ConfigureVacationManagerAction) action(CONFIGURE)).doClearConfiguration());
        assertTrue(get(ConfigurationService.class).isConfigurationDone());
        host.login("admin");
        // The host runs the clear command only with the session's form token, which the screen's form sends.
        assertEquals("securitybreach", host.action(CONFIGURE + "!ClearConfiguration", Map.of(), Map.of()).result);
        // The token is read from a fresh action so it is the same one the rendered form embeds.
        String token = ((ConfigureVacationManagerAction) action(CONFIGURE)).getXsrfToken();
        assertTrue(host.render("/templates/configuration/configure-vacation-manager.vm", Map.of("action", action(CONFIGURE)))
                .contains("name=\"atl_token\" value=\"" + token + "\""));
        // With the token, the host's answer is invalid-license, so the clear itself is run by
        // calling doClearConfiguration on a prepared action instead.
        assertEquals("invalid-license", host.action(CONFIGURE + "!ClearConfiguration", params("atl_token", token), Map.of()).result);
        PluginHost.ActionRequest clear = request(CONFIGURE);
        assertEquals("none", ((ConfigureVacationManagerAction) clear.action).doClearConfiguration());
        // After a clear, the redirect leaves the plugin's pages for the marketplace page of the
        // plugin manager.
        assertEquals("/plugins/servlet/upm/marketplace/featured", clear.redirect());
        assertFalse(get(ConfigurationService.class).isConfigurationDone());
        assertTrue(get(VacationKindService.class).getAll().isEmpty());
        assertTrue(get(UserVacationInstanceService.class).getInstances(definition.getId()).isEmpty());
        assertTrue(get(HolidayManagementService.class).getAllFreeDays().isEmpty());
        restartHost();
        assertFalse(get(ConfigurationService.class).isConfigurationDone());
        // Nothing is reloaded on restart: the stored configuration record is gone, not merely
        // marked as not done.
        assertNull(get(ConfigurationDataService.class).getConfiguration());
    }

    /**
     * A submitted field id is only displayed back, not stored, unless the action is Save; a saved
     * mapping survives a restart and leaves the other mappings as they were.
     */
    @Test
    public void mappedFieldsAreTakenOnSaveOnlyAndOutliveARestart() throws Exception {
        setUpVacationProject();
        Long start = get(ConfigurationService.class).getCfStartDateId();
        Long comment = get(ConfigurationService.class).getCfCommentId();
        // A second text-area field in the project, so the comment mapping has another candidate to
        // switch to.
        CustomField remarks = get(CustomFieldService.class).createCustomField("Remarks", "", PROJECT_KEY,
                CustomFieldsDefinition.CustomFieldType.TEXTAREA.getName(), "com.atlassian.jira.plugin.system.customfieldtypes:textsearcher");
        host.login("admin");
        // Without "action" set to Save, the submitted cfCommentId is not taken: the getter below
        // still returns the stored comment field.
        MapFieldsAction look = action(MAP_FIELDS, "cfCommentId", remarks.getIdAsLong().toString());
        assertEquals("success", validateAndExecute(look));
        assertEquals(comment, look.getCfCommentId());
        // Both text-area fields are offered, the configured comment field first and the new one
        // second.
        assertEquals(List.of(comment, remarks.getIdAsLong()), look.getTextAreaCustomFields().stream()
                .map(CustomField::getIdAsLong).collect(Collectors.toList()));

        PluginHost.ActionRequest save = request(MAP_FIELDS, "action", "Save", "cfCommentId", remarks.getIdAsLong().toString());
        assertEquals("none", validateAndExecute(save.action));
        assertEquals("configureVacationManager.jspa", save.redirect());
        restartHost();
        assertEquals(remarks.getIdAsLong(), get(ConfigurationService.class).getCfCommentId());
        // Only the comment mapping was sent, so the start date mapping must keep its value.
        assertEquals(start, get(ConfigurationService.class).getCfStartDateId());
    }

    /**
     * Bad groups are refused with per-field errors. With modifyScheme false the project keeps its
     * issue security and permission schemes; otherwise a changed group gets new schemes that name
     * it.
     */
    @Test
    public void changedGroupsGetNewSchemesUnlessTheyAreKept() throws Exception {
        setUpVacationProject();
        host.login("admin");
        // groupUsers names an unknown group and groupHr is left out; the errors show that a
        // missing group gets the same message as an unknown one.
        ConfigureGroups wrong = action(GROUPS, "action", "Save", "groupUsers", "nobody", "groupSupervisors", "vacation-supervisors");
        assertEquals("input", validateAndExecute(wrong));
        assertEquals(Map.of("groupUsersValidator", "This group does not exist.", "groupHrValidator", "This group does not exist."),
                wrong.getErrors());

        Project project = get(ConfigurationService.class).getProject();
        // The scheme ids before any save, compared against after each save.
        Long security = get(IssueSecuritySchemeManager.class).getSchemeIdFor(project);
        Long permissions = get(PermissionSchemeManager.class).getSchemeIdFor(project);
        // modifyScheme "false" keeps both schemes even though groups are submitted.
        PluginHost.ActionRequest kept = request(GROUPS, "action", "Save", "groupUsers", "jira-users",
                "groupSupervisors", "vacation-supervisors", "groupHr", "vacation-hr", "modifyScheme", "false");
        assertEquals("none", validateAndExecute(kept.action));
        assertEquals("configureVacationManager.jspa", kept.redirect());
        assertEquals(security, get(IssueSecuritySchemeManager.class).getSchemeIdFor(project));
        assertEquals(permissions, get(PermissionSchemeManager.class).getSchemeIdFor(project));

        // modifyScheme is absent here, and HR changes to jira-administrators, so both schemes must
        // be replaced.
        assertEquals("none", validateAndExecute(action(GROUPS, "action", "Save", "groupUsers", "jira-users",
                "groupSupervisors", "vacation-supervisors", "groupHr", "jira-administrators")));
        assertNotEquals(security, get(IssueSecuritySchemeManager.class).getSchemeIdFor(project));
        assertTrue(entities(get(IssueSecuritySchemeManager.class), project).stream().anyMatch(e -> "jira-administrators".equals(e.getParameter())));
        assertNotEquals(permissions, get(PermissionSchemeManager.class).getSchemeIdFor(project));
        // The new permission scheme must grant issue creation to the users group.
        assertTrue(entities(get(PermissionSchemeManager.class), project).stream()
                .anyMatch(e -> "jira-users".equals(e.getParameter()) && new ProjectPermissionKey("CREATE_ISSUES").equals(e.getEntityTypeId())));
        // A level that can't be created, here a second default one of the same name, is skipped with its roles.
        IssueSecurityDefinition twice = new IssueSecurityDefinition("Twice", "");
        twice.addSecurityLevel("Staff", "").addRole(IssueSecurityDefinition.IssueSecurityRole.GROUP_HR);
        twice.addSecurityLevel("Staff", "").setDefaultLevel().addRole(IssueSecurityDefinition.IssueSecurityRole.GROUP_HR);
        Scheme scheme = get(IssueSecurityService.class).createFromBuilder(twice);
        // Only one level exists in the created scheme.
        assertEquals(1, get(IssueSecurityLevelManager.class).getIssueSecurityLevels(scheme.getId()).size());
        restartHost();
        // After a restart the screen reads the last saved groups, not those from the kept save.
        ConfigureGroups screen = action(GROUPS);
        assertEquals("jira-users", screen.getGroupUsers());
        assertEquals("jira-administrators", screen.getGroupHr());
    }

    /**
     * Works for both issue security and permission schemes, since both managers extend
     * AbstractSchemeManager; it reads the scheme currently attached to the project.
     */
    private static List<SchemeEntity> entities(AbstractSchemeManager manager, Project project) {
        return manager.getSchemeObject(manager.getSchemeIdFor(project)).getEntities();
    }

    /**
     * Prepares the action without running it and without headers, so the caller decides how it is
     * executed and can read the redirect afterwards.
     */
    private PluginHost.ActionRequest request(String alias, String... nameValues) throws Exception {
        return host.prepare(alias, params(nameValues), Map.of());
    }
}
