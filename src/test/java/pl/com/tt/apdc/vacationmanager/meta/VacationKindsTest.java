/*
 * Drives the vacation-kind admin actions through the plugin host: adding a kind, refusing bad
 * input, listing kinds with their configuration errors, and deleting a kind with everything
 * attached to it. Each test first runs a setup helper and logs in as admin, then invokes actions
 * by name and reads the results back through services obtained with get. The helpers kind and
 * inProjectIssueTypes look up a kind by name and check the configured project's issue-type scheme.
 */
package pl.com.tt.apdc.vacationmanager.meta;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.ProjectManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import host.PluginHost;
import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypesService;
import pl.com.tt.apdc.vacationmanager.meta.action.AddVacationKind;
import pl.com.tt.apdc.vacationmanager.meta.action.ManageVacationKinds;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VacationKindsTest extends PluginTestBase {

    /**
     * Package prefix joined with action names to form host action names and redirect paths.
     */
    private static final String ACTIONS = "pl.com.tt.apdc.vacationmanager.meta.action.";

    /**
     * Linear scan on the exact name; the first match wins, and it returns null when none matches,
     * so chained calls such as getIssueTypeId then throw NullPointerException.
     */
    private VacationKindModel kind(String name) {
        return get(VacationKindService.class).getAll().stream().filter(k -> k.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Looks at the scheme of the currently configured project, so an issue type added to a scheme
     * no project uses only shows up once that scheme is assigned.
     */
    private boolean inProjectIssueTypes(IssueType type) {
        return get(IssueTypeSchemeManager.class).getIssueTypesForProject(get(ConfigurationService.class).getProject()).contains(type);
    }

    @Test
    public void addVacationKindCreatesTheKindWithItsIssueTypeInTheConfiguredSchemes() throws Exception {
        setUpVacationProject();
        host.login("admin");
        // While no project uses the configured scheme, it keeps its issue types.
        ConfigurationService config = get(ConfigurationService.class);
        get(FieldConfigSchemeManager.class).updateFieldConfigScheme(config.getFieldConfigScheme(), List.of(), null);
        // Sends a recurring kind with hasDayLimit false and validThrough true; the assertions
        // below show both values are overridden.
        PluginHost.ActionRequest add = host.prepare(ACTIONS + "AddVacationKind", params("action", "next",
                "issueTypeName", "Leave", "issueTypeDescription", "Extra leave", "kindType", "recurring", "periodValue", "12",
                "periodStartDate", "2020-01-01", "carryOver", "true", "validThrough", "true", "hasDayLimit", "false",
                "defaultDayLimit", "26"), Map.of());
        // A "none" result means the action redirected instead of rendering a view.
        assertEquals("none", validateAndExecute(add.action));
        assertEquals("/secure/" + ACTIONS + "ManageVacationKinds.jspa", add.redirect());
        get(IssueTypesService.class).assignIssueTypeSchemeToProject(config.getProject(), config.getFieldConfigScheme());
        // Reassigning the scheme must not have dropped the Holiday type created during setup.
        assertTrue(inProjectIssueTypes(get(IssueTypeManager.class).getIssueType(kind("Holiday").getIssueTypeId())));

        ManageVacationKinds manage = action(ACTIONS + "ManageVacationKinds");
        // Index 1 because Holiday from setup comes first, as the id order asserted further down
        // confirms.
        VacationKindModel leave = manage.getVacationKinds().get(1);
        assertEquals("Leave", leave.getName());
        // A recurring kind always has a day limit and never a valid-through date.
        assertEquals(VacationKindType.RECURRING, leave.getVacationKindType());
        // hasDayLimit reads true although the request sent false.
        assertTrue(leave.isHasDayLimit() && leave.isCarryOver() && !leave.isValidThrough());
        assertEquals(Integer.valueOf(26), leave.getDefaultDayLimit());
        assertEquals(LocalDate.of(2020, 1, 1), leave.getPeriodDefinition().getStartDate());
        assertEquals(Integer.valueOf(12), leave.getPeriodDefinition().getValue());
        // A freshly created kind has no user definitions yet.
        assertFalse(manage.hasDefinitions(leave));
        assertTrue(manage.getConfigurationErrors().isEmpty());
        // getAll returns kinds in creation order, and VacationKindBean carries the model's id.
        assertEquals(List.of(kind("Holiday").getId(), leave.getId()), get(VacationKindService.class).getAll().stream()
                .map(VacationKindBean::new).map(VacationKindBean::getId).collect(Collectors.toList()));

        IssueType type = get(IssueTypeManager.class).getIssueType(leave.getIssueTypeId());
        assertEquals("Extra leave", type.getDescription());
        assertTrue(inProjectIssueTypes(type));
        // The new type is mapped to the configured field screen scheme.
        assertEquals(config.getFieldScreenScheme(), config.getIssueTypeScreenScheme().getEffectiveFieldScreenScheme(type));

        // Other kinds lose the period and the carry-over, and the default limit without a day limit.
        validateAndExecute(action(ACTIONS + "AddVacationKind", "action", "next", "issueTypeName", "Training",
                "kindType", "one_time", "periodValue", "12", "periodStartDate", "2020-01-01", "carryOver", "true",
                "validThrough", "true", "hasDayLimit", "false", "defaultDayLimit", "5"));
        VacationKindModel training = kind("Training");
        assertEquals(VacationKindType.ONE_TIME, training.getVacationKindType());
        assertTrue(training.isValidThrough() && !training.isCarryOver() && !training.isHasDayLimit());
        // The period is dropped even though periodValue and periodStartDate were sent.
        assertNull(training.getPeriodDefinition());
        assertNull(training.getDefaultDayLimit());
    }

    @Test
    public void addVacationKindRefusesBadFieldsAndCreatesNothing() throws Exception {
        setUpVacationProject();
        host.login("admin");
        // "holiday" clashes with the existing "Holiday", so the name check ignores case; "twelve"
        // is not a number, and periodStartDate is absent.
        AddVacationKind recurring = action(ACTIONS + "AddVacationKind", "action", "next", "issueTypeName", "holiday",
                "kindType", "recurring", "periodValue", "twelve", "hasDayLimit", "false", "defaultDayLimit", "-1");
        // "input" means the form is shown again with its errors.
        assertEquals("input", validateAndExecute(recurring));
        // Map equality means exactly these four fields fail; a negative limit is reported even
        // with hasDayLimit false.
        assertEquals(Map.of("issueTypeName", "An issue type with this name exists already.",
                "periodValue", "Incorrect value.", "periodStartDate", "Incorrect value.",
                "defaultDayLimit", "The value must not be negative."), recurring.getErrors());

        // A blank name counts as empty, and a non-numeric limit with hasDayLimit true is reported
        // as missing.
        AddVacationKind oneTime = action(ACTIONS + "AddVacationKind", "action", "next", "issueTypeName", " ",
                "kindType", "one_time", "hasDayLimit", "true", "defaultDayLimit", "many");
        assertEquals("input", validateAndExecute(oneTime));
        assertEquals(Map.of("issueTypeName", "Enter a name.", "defaultDayLimit", "Enter the day limit."), oneTime.getErrors());

        // With "back" the action returns the form even when the fields are valid.
        AddVacationKind other = action(ACTIONS + "AddVacationKind", "action", "back", "issueTypeName", "Leave",
                "kindType", "one_time", "hasDayLimit", "false");
        assertEquals("input", validateAndExecute(other));
        // Only the Holiday kind from setup remains, so none of the three attempts created a kind.
        assertEquals(1, get(VacationKindService.class).getAll().size());
    }

    @Test
    public void manageVacationKindsShowsDefinitionsAndMissingIssueTypesOnceAProjectIsSet() throws Exception {
        host.login("admin");
        String page = ACTIONS + "ManageVacationKinds";
        // Before setup, the page refuses access with "invalid-permissions".
        assertEquals("invalid-permissions", host.action(page, Map.of(), Map.of()).result);
        setUpVacationProject();
        host.login("admin");
        // After setup the page result becomes "invalid-license"; the checks below read the action
        // object directly instead.
        assertEquals("invalid-license", host.action(page, Map.of(), Map.of()).result);

        // Holiday gets a definition for alice, while "Gone" points at an issue type id that does
        // not exist.
        VacationKindModel holiday = kind("Holiday");
        get(UserVacationManager.class).addVacationDefinitionToUser(new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                .userKey("alice").startDate(DateConverter.toDate(LocalDate.now())).dayLimit(26).vacationKindModel(holiday).build());
        get(VacationKindService.class).create(new VacationKindModel.VacationKindModelBuilder().setName("Gone")
                .setIssueTypeId("99999").setVacationKindType(VacationKindType.ONE_TIME).build());
        ManageVacationKinds manage = action(page);
        assertTrue(manage.hasDefinitions(holiday));
        assertFalse(manage.hasDefinitions(kind("Gone")));
        // A missing issue type is reported with the kind's name and id.
        assertEquals(List.of("The issue type of the vacation kind \"Gone\" (id 99999) does not exist."),
                manage.getConfigurationErrors());
        String view = host.render("/templates/meta/manage-vacation-kinds.vm", Map.of("action", manage));
        // The view is passed as the failure message so that a failed check prints the page; the
        // "true" cell shows Holiday's definitions.
        assertTrue(view, view.contains("<td>Holiday</td><td>RECURRING (") && view.contains("<td>true</td>"));
    }

    @Test
    public void deleteVacationKindRemovesItsDefinitionsInstancesDocumentsAndIssueType() throws Exception {
        // with(MONDAY) stays inside the ISO week, so the date can move back into February:
        // 2025-03-01 is a Saturday and gives 2025-02-24.
        LocalDate monday = LocalDate.of(LocalDate.now().getYear(), 3, 1).with(DayOfWeek.MONDAY);
        setUpWithDefinition("alice", monday.getYear());
        VacationKindModel holiday = kind;
        UserVacationDefinitionModel definition = get(UserVacationDefinitionService.class).getAllByUserKey("alice").get(0);
        // Files a Monday-to-Wednesday request worth 3.0 days.
        MutableIssue request = fileRequest("alice", monday, monday.plusDays(2), 3.0);
        // Booking the days creates the instance and the document that the deletion must remove.
        assertTrue(get(UserVacationService.class).useDays(request.getReporter(), request, holiday, monday, monday.plusDays(2)));
        UserVacationInstanceModel instance = get(UserVacationInstanceService.class).getForIssueId(request.getId());
        IssueType type = get(IssueTypeManager.class).getIssueType(holiday.getIssueTypeId());
        assertTrue(inProjectIssueTypes(type));
        // The configured scheme is shared with a second project.
        ConfigurationService config = get(ConfigurationService.class);
        // A second project shares the configured scheme, so the deletion must change the scheme
        // itself rather than drop it.
        Long other = get(ProjectManager.class).createProject(null, new ProjectCreationData.Builder().withKey("OTHER").withName("Other").build()).getId();
        get(FieldConfigSchemeManager.class).updateFieldConfigScheme(config.getFieldConfigScheme(),
                CustomFieldUtils.buildJiraIssueContexts(false, new Long[]{config.getProjectId(), other}, get(ProjectManager.class)), null);

        // Deleting requires the admin login, set here after setup.
        host.login("admin");
        PluginHost.ActionRequest delete = host.prepare(ACTIONS + "DeleteVacationKind",
                params("vacationKindId", holiday.getId().toString()), Map.of());
        assertEquals("none", validateAndExecute(delete.action));
        // This redirect has no "/secure/" prefix, unlike the one from AddVacationKind.
        assertEquals(ACTIONS + "ManageVacationKinds.jspa", delete.redirect());
        assertNull(get(VacationKindService.class).getById(holiday.getId()));
        // Alice's definition was the only one, so the list must be empty.
        assertTrue(get(UserVacationDefinitionService.class).getAll().isEmpty());
        assertTrue(get(UserVacationInstanceService.class).getInstances(definition.getId()).isEmpty());
        assertTrue(get(VacationDocumentService.class).getByVacationInstance(instance).isEmpty());
        // The issue type is gone from the project's scheme even though a second project shares
        // that scheme.
        assertFalse(inProjectIssueTypes(type));
    }
}
