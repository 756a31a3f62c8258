/*
 * Integration tests of the setup wizard, whose steps initProject, initGroups, initIssueType and
 * createConfiguration share one stored form named by formId. Each submission carries the step's
 * fields plus an "action" button value: next, previous or cancel. A step that succeeds answers
 * "none" and redirects to the neighbouring step. Next on the last step builds the project, groups,
 * issue type, vacation kind, fields, screens, workflow and schemes, and marks the configuration
 * done. `startWizard` opens the form, and `submit`, `step` and `with` build the submissions. The
 * tests cover a full run, then the stored configuration after `restartHost`, validation messages,
 * session expiry, navigation and permissions.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.AbstractSchemeManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.scheduler.SchedulerService;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import host.PluginHost;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.configuration.action.ConfigureVacationManagerAction;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmCustomField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.action.InitVacationManagerDataFormSupport;
import pl.com.tt.apdc.vacationmanager.initialsetup.action.InitVacationManagerData_DoneStep;
import pl.com.tt.apdc.vacationmanager.initialsetup.action.InitVacationManagerData_IssueType;
import pl.com.tt.apdc.vacationmanager.initialsetup.action.InitVacationManagerData_ProjectStep;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;

import webwork.action.ActionSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SetupWizardTest extends PluginTestBase {

    /**
     * Name-value pairs for the project step; the key is sent in lower case, and the screens and
     * schemes checked below are named with HOLS.
     */
    private static final String[] PROJECT = {"projectName", "Holidays", "projectKey", "hols",
            "projectDescription", "Vacations", "projectLead", "admin"};
    private static final String[] GROUPS = {"groupUsers", "vacation-users", "groupSupervisors",
            "vacation-supervisors", "groupHr", "vacation-hr"};
    /**
     * A recurring kind: 12 as its period value, starting 2020-01-01, with carry-over and a default
     * limit of 26.
     */
    private static final String[] KIND = {"issueTypeName", "Holiday", "issueTypeDescription", "Annual leave",
            "kindType", "recurring", "periodValue", "12", "periodStartDate", "2020-01-01", "carryOver", "true",
            "validThrough", "false", "hasDayLimit", "true", "defaultDayLimit", "26"};
    /**
     * Message a step gives when its formId names no stored form.
     */
    private static final String NO_SESSION = "The setup session has expired. Start the setup again.";

    @Test
    public void theWizardSetsUpTheProjectAndTheNextLaunchLoadsItsConfiguration() throws Exception {
        String formId = startWizard();
        // Each next redirects to the following step's default page with the same formId, and that
        // page's doDefault answers "input".
        assertEquals("/secure/initGroups!default.jspa?formId=" + formId, step("initProject", formId, "next", PROJECT));
        assertEquals("input", invoke(request("initGroups", "formId", formId).action, "doDefault"));
        assertEquals("/secure/initIssueType!default.jspa?formId=" + formId, step("initGroups", formId, "next", GROUPS));
        assertEquals("input", invoke(request("initIssueType", "formId", formId).action, "doDefault"));
        assertEquals("/secure/createConfiguration!default.jspa?formId=" + formId, step("initIssueType", formId, "next", KIND));
        assertEquals("input", invoke(request("createConfiguration", "formId", formId).action, "doDefault"));
        // The last next redirects to the done page, after which the form context no longer exists.
        assertEquals("vacationManagerInitDone.jspa", step("createConfiguration", formId, "next"));
        assertFalse(((InitVacationManagerDataFormSupport) request("initGroups", "formId", formId).action).hasFormContext());
        assertEquals("Holiday", ((InitVacationManagerData_DoneStep) action("vacationManagerInitDone")).getFirstVacationKind().getName());

        ConfigurationService config = get(ConfigurationService.class);
        assertTrue(config.isConfigurationDone());
        // The configure action finds nothing wrong with what the wizard built.
        assertTrue(((ConfigureVacationManagerAction) action("configureVacationManager")).getConfigurationErrors().isEmpty());
        Project project = get(ProjectManager.class).getProjectByCurrentKey(PROJECT_KEY);
        assertEquals(project, config.getProject());
        assertEquals("Vacations", project.getDescription());
        assertEquals("admin", project.getLead().getName());
        // The new project has exactly one issue type, the Holiday type from the kind step.
        IssueType holiday = project.getIssueTypes().iterator().next();
        assertEquals(1, project.getIssueTypes().size());
        assertEquals("Holiday", holiday.getName());

        // The stored kind holds the values entered on the kind step.
        VacationKindModel kind = get(VacationKindService.class).getAll().get(0);
        assertEquals(holiday.getId(), kind.getIssueTypeId());
        assertEquals(VacationKindType.RECURRING, kind.getVacationKindType());
        assertEquals(Integer.valueOf(26), kind.getDefaultDayLimit());
        assertTrue(kind.isCarryOver());
        assertEquals(Integer.valueOf(12), kind.getPeriodDefinition().getValue());
        assertEquals(LocalDate.of(2020, 1, 1), kind.getPeriodDefinition().getStartDate());
        // The job runs right after the setup: a period that has ended gets its next ones.
        UserVacationDefinitionModel definition = storeDefinitionWithOnePeriod(kind, LocalDate.now().getYear() - 1, 0);
        // One scheduled job is fired, and the definition whose only period has ended then has 3
        // instances.
        assertEquals(1, host.fireScheduledJobs().size());
        assertEquals(3, get(UserVacationInstanceService.class).getInstances(definition.getId()).size());

        assertEquals("Used vacation days", config.getCfUsedVacationDays().getName());
        FieldScreenScheme screens = get(IssueTypeScreenSchemeManager.class).getIssueTypeScreenScheme(project)
                .getEffectiveFieldScreenScheme(holiday);
        // The create screen lists the system fields first, then the plugin's custom fields in this
        // order.
        FieldScreen create = screens.getFieldScreen(IssueOperations.CREATE_ISSUE_OPERATION);
        assertEquals("HOLS Screen Create", create.getName());
        assertEquals(List.of("issuetype", "summary", "reporter", "security", config.getCfSupervisor().getId(),
                config.getCfCoveragePerson().getId(), config.getCfChart().getId(), config.getCfStartDate().getId(),
                config.getCfEndDate().getId(), config.getCfComment().getId()), create.getTabs().get(0).getFieldIds());
        assertTrue(screens.getFieldScreen(IssueOperations.VIEW_ISSUE_OPERATION).getTabs().get(0).getFieldIds()
                .contains(config.getCfUsedVacationDays().getId()));
        assertEquals(config.getFieldLayoutSchemeId(), get(FieldLayoutManager.class).getFieldConfigurationScheme(project).getId());
        // In the field layout the supervisor field is required and priority is hidden.
        assertTrue(config.getFieldLayout().getFieldLayoutItem(config.getCfSupervisor().getId()).isRequired());
        assertTrue(config.getFieldLayout().getFieldLayoutItem("priority").isHidden());

        // Maps status ids to names, keeping the first name if an id repeats.
        Map<String, String> statuses = get(StatusManager.class).getStatuses().stream()
                .collect(Collectors.toMap(s -> s.getId(), s -> s.getName(), (a, b) -> a));
        // The workflow scheme maps the Holiday issue type to the imported workflow's name.
        String workflow = get(WorkflowSchemeManager.class).getWorkflowSchemeObj("HOLS Workflow Scheme").getMappings().get(holiday.getId());
        assertEquals("HOLS Vacation Manager Workflow", workflow);
        WorkflowDescriptor imported = get(WorkflowManager.class).getWorkflow(workflow).getDescriptor();
        // Every step of the imported workflow points at an existing status.
        for (Object step : imported.getSteps()) {
            assertTrue(statuses.containsKey(((StepDescriptor) step).getMetaAttributes().get("jira.status.id")));
        }
        FieldScreen comment = get(FieldScreenManager.class).getFieldScreens().stream()
                .filter(screen -> screen.getName().equals("HOLS Comment screen")).findFirst().get();
        // Transition 31 shows the comment screen created for the project.
        assertEquals(comment.getId(), imported.getAction(31).getMetaAttributes().get("jira.fieldscreen.id"));
        // Status ids are mapped to names: exactly one approved status, named Approved, and three
        // closed ones.
        assertEquals(List.of("Approved"), config.getDocumentStatusesApprovedIds().stream().map(statuses::get).collect(Collectors.toList()));
        assertEquals(3, config.getDocumentStatusesClosedIds().size());
        assertEquals("HOLS Workflow Scheme", schemeOf(get(WorkflowSchemeManager.class), project).getName());
        Scheme permissions = schemeOf(get(PermissionSchemeManager.class), project);
        assertEquals("HOLS Permission Scheme", permissions.getName());
        assertEquals(21, permissions.getEntities().size());
        assertEquals(51, schemeOf(get(NotificationSchemeManager.class), project).getEntities().size());
        assertEquals("HOLS Issue Security Scheme", schemeOf(get(IssueSecuritySchemeManager.class), project).getName());

        // Field ids and closed statuses are read before the restart and compared with the values
        // loaded afterwards.
        Map<VmCustomField, Long> fields = fieldIds(config);
        List<String> closed = config.getDocumentStatusesClosedIds();
        restartHost();
        config = get(ConfigurationService.class);
        assertTrue(config.isConfigurationDone());
        assertEquals(project.getId(), config.getProjectId());
        assertEquals("vacation-supervisors", config.getGroupNameSupervisors());
        assertEquals("vacation-hr", config.getGroupNameHr());
        assertEquals(fields, fieldIds(config));
        assertEquals(closed, config.getDocumentStatusesClosedIds());
        // The summary template and both HR permission flags are also present after the restart.
        assertEquals("${vacationType}: ${reporter}, ${startDate} - ${endDate} (${vacationDays} days)", config.getAutomaticSummaryText());
        assertTrue(config.getCanHrManageUsers() && config.getCanHrManageSupervisors());
        // The Quartz-style cron fires at midnight every day.
        assertEquals("0 0 0 * * ?", get(SchedulerService.class).getJobs().get(0).getSchedule().getCronExpression());
    }

    @Test
    public void aWrongInputOnEachStepAnswersInputWithItsMessageAndTheWizardCanBeFinishedAfterwards() throws Exception {
        get(IssueTypeManager.class).createIssueType("Bug", "", null);
        // A status whose name only contains a step's name is not the step's status.
        String approved = get(StatusManager.class).createStatus("Approved", "", null, null).getId();
        get(StatusManager.class).createStatus("Approved by HR", "", null, null);
        String formId = startWizard();
        // An unknown project lead gives an error under "lead"; the step is then resubmitted with
        // the correct values.
        assertEquals(Map.of("lead", "This user does not exist."),
                submit("input", "initProject", formId, "next", with(PROJECT, "projectLead", "nobody")).action.getErrors());
        step("initProject", formId, "next", PROJECT);
        // A blank users group and a missing supervisors group each report empty, while an unknown
        // HR group is named in its message.
        assertEquals(Map.of("groupUsers", "Employees group must not be empty.", "groupSupervisors", "Supervisors group must not be empty.",
                "groupHr", "The group \"nobody\" does not exist."),
                submit("input", "initGroups", formId, "next", "groupUsers", " ", "groupHr", "nobody").action.getErrors());
        step("initGroups", formId, "next", GROUPS);
        // A non-number period, month 13 and a negative limit each give their own message.
        assertEquals(Map.of("issueTypeName", "An issue type with this name exists already.", "periodValue", "Incorrect value.",
                "periodStartDate", "Incorrect value.", "defaultDayLimit", "The value must not be negative."),
                submit("input", "initIssueType", formId, "next", with(KIND, "issueTypeName", "bug", "periodValue", "twelve",
                        "periodStartDate", "2020-13-01", "defaultDayLimit", "-1")).action.getErrors());
        // A blank name and a non-numeric limit such as "x" ask for a value instead of rejecting
        // it.
        assertEquals(Map.of("issueTypeName", "Enter a name.", "defaultDayLimit", "Enter the day limit."),
                submit("input", "initIssueType", formId, "next", with(KIND, "issueTypeName", " ", "defaultDayLimit", "x")).action.getErrors());
        // A one-time kind keeps neither period nor carry-over, and without a day limit no default limit.
        step("initIssueType", formId, "next", with(KIND, "kindType", "one_time", "hasDayLimit", "false", "defaultDayLimit", "20"));

        // The key was free at the first step, and is taken by the time the project is created.
        get(ProjectManager.class).createProject(null, new ProjectCreationData.Builder().withKey(PROJECT_KEY).withName("Other").build());
        // createConfiguration answers "error" with an action message when the key is taken, and
        // the setup stays not done.
        assertEquals(List.of("Project 'HOLS' uses this project key."),
                submit("error", "createConfiguration", formId, "next").action.getErrorMessages());
        assertFalse(get(ConfigurationService.class).isConfigurationDone());
        // Going back to the project step with a new key lets the final step succeed.
        step("initProject", formId, "next", with(PROJECT, "projectKey", "VAC"));
        assertEquals("vacationManagerInitDone.jspa", step("createConfiguration", formId, "next"));
        assertEquals("VAC", get(ConfigurationService.class).getProjectKey());
        assertEquals(approved, get(WorkflowManager.class).getWorkflow("VAC Vacation Manager Workflow").getDescriptor()
                .getStep(3).getMetaAttributes().get("jira.status.id"));
        VacationKindModel kind = get(VacationKindService.class).getAll().get(0);
        assertEquals(VacationKindType.ONE_TIME, kind.getVacationKindType());
        // The one-time run stores no period, no default limit and no carry-over, even though KIND
        // sent them.
        assertNull(kind.getPeriodDefinition());
        assertNull(kind.getDefaultDayLimit());
        assertFalse(kind.isCarryOver());
    }

    @Test
    public void aCustomFieldDefinedHiddenIsHiddenInItsNewFieldConfiguration() throws Exception {
        host.login("admin");
        // The project is created directly, without the wizard.
        Project project = get(ProjectManager.class).createProject(null,
                new ProjectCreationData.Builder().withKey(PROJECT_KEY).withName("Holidays").build());
        // Defines one textarea field marked hidden, with its own layout and layout scheme names.
        CustomFieldsDefinition definition = new CustomFieldsDefinition().setCustomFieldLayoutName("Layout")
                .setCustomFieldLayoutSchemeName("Layouts").addCustomField("Notes", "", CustomFieldsDefinition.CustomFieldType.TEXTAREA)
                .setHidden(true).add();
        CustomFieldsDefinition.CustomFieldsDefinitionResult result =
                get(CreateVacationManagerConfiguration.class).createCustomFieldConfiguration(project, definition);
        // The result exposes the created layout and fields by name, and the field is hidden in
        // that layout.
        assertTrue(get(FieldLayoutManager.class).getFieldLayout(result.getFieldLayout().getId())
                .getFieldLayoutItem(result.getCustomFields().get("Notes").getId()).isHidden());
    }

    @Test
    public void onlyAdministratorsGetTheStepsWithoutItsSessionAStepAnswersErrorAndPreviousAndCancelLeaveIt() throws Exception {
        host.login("hr");
        // A user who is not an administrator gets "invalid-permissions" on the first step.
        assertEquals("invalid-permissions", host.action("initProject!default", Map.of(), Map.of()).result);
        host.login("admin");
        for (String alias : List.of("initGroups", "initIssueType", "createConfiguration")) {
            // With a formId that has no stored form, each later step's doDefault answers "error"
            // with the session message.
            ActionSupport step = request(alias, "formId", "expired").action;
            assertEquals("error", invoke(step, "doDefault"));
            assertEquals(List.of(NO_SESSION), step.getErrorMessages());
        }
        // Submitting the first step with such a formId answers "input" with the same message.
        assertEquals(List.of(NO_SESSION), submit("input", "initProject", "expired", "next", PROJECT).action.getErrorMessages());

        String formId = startWizard();
        step("initProject", formId, "next", PROJECT);
        // Previous is not blocked by fields that would fail next, such as a blank users group, and
        // returns to the project step.
        assertEquals("/secure/initProject!default.jspa?formId=" + formId, step("initGroups", formId, "previous", "groupUsers", ""));
        InitVacationManagerData_ProjectStep project = (InitVacationManagerData_ProjectStep) request("initProject", "formId", formId).action;
        project.doDefault();
        // The project step shows the key it stored, as PROJECT_KEY.
        assertEquals(PROJECT_KEY, project.getProjectKey());
        step("initGroups", formId, "next", GROUPS);
        assertEquals("/secure/initGroups!default.jspa?formId=" + formId, step("initIssueType", formId, "previous", "kindType", "recurring"));
        step("initIssueType", formId, "next", KIND);
        assertEquals("/secure/initIssueType!default.jspa?formId=" + formId, step("createConfiguration", formId, "previous"));
        InitVacationManagerData_IssueType kind = (InitVacationManagerData_IssueType) request("initIssueType", "formId", formId).action;
        kind.doDefault();
        // Going back to the kind step shows the values stored on the earlier next.
        assertEquals("26", kind.getDefaultDayLimit());
        assertEquals("2020-01-01", kind.getPeriodStartDate());

        // Cancel redirects to the referer, drops the form and creates no project.
        assertEquals("/jira/referer", step("createConfiguration", formId, "cancel"));
        assertFalse(((InitVacationManagerDataFormSupport) request("initGroups", "formId", formId).action).hasFormContext());
        assertNull(get(ProjectManager.class).getProjectByCurrentKey(PROJECT_KEY));
    }

    private static Scheme schemeOf(AbstractSchemeManager manager, Project project) {
        // Looks up the scheme id assigned to the project, then the scheme with that id.
        return manager.getSchemeObject(manager.getSchemeIdFor(project));
    }

    private static Map<VmCustomField, Long> fieldIds(ConfigurationService config) {
        // One entry per VmCustomField, so configurations can be compared as a whole.
        Map<VmCustomField, Long> ids = new HashMap<>();
        for (VmCustomField field : VmCustomField.values()) {
            ids.put(field, config.getCustomFieldId(field));
        }
        return ids;
    }

    /** Opens the first step as an administrator: the id of the new form. */
    private String startWizard() throws Exception {
        host.login("admin");
        InitVacationManagerDataFormSupport first = (InitVacationManagerDataFormSupport) request("initProject").action;
        assertEquals("input", first.doDefault());
        // The referer comes from the header that request adds.
        assertEquals("/jira/referer", first.getReferer());
        return first.getFormId();
    }

    private PluginHost.ActionRequest request(String alias, String... nameValues) throws Exception {
        // Every request carries a referer header, which is where cancel goes and what getReferer
        // returns.
        return host.prepare(alias, params(nameValues), Map.of("referer", "/jira/referer"));
    }

    /** Submits a step with the button and fields (a later field overrides an earlier one) and asserts its result. */
    private PluginHost.ActionRequest submit(String result, String alias, String formId, String button, String... fields) throws Exception {
        List<String> all = new ArrayList<>(List.of(fields));
        // formId and the button come after the given fields, so they override any field of the
        // same name.
        all.addAll(List.of("formId", formId, "action", button));
        PluginHost.ActionRequest request = request(alias, all.toArray(new String[0]));
        assertEquals(result, validateAndExecute(request.action));
        return request;
    }

    private String step(String alias, String formId, String button, String... fields) throws Exception {
        // A step that succeeds answers "none"; the redirect target is returned.
        return submit("none", alias, formId, button, fields).redirect();
    }

    private static String[] with(String[] fields, String... more) {
        // Base pairs come first and the added ones after, so an added name overrides the base
        // value.
        List<String> all = new ArrayList<>(List.of(fields));
        all.addAll(List.of(more));
        return all.toArray(new String[0]);
    }
}
