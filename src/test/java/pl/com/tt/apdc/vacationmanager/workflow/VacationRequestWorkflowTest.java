/*
 * Drives the vacation request workflow's validators, post functions, condition and factories
 * outside Jira, plus two REST endpoints. Each module is made through host.create and called with
 * the transient variables that vars(issue) builds. Each test first seeds users and a vacation
 * definition with setUpWithDefinition, then files requests with fileRequest. Where a transition
 * changes status, setStatus runs before the post function, as Jira's status function would.
 * Service state builds up within a test, so later assertions depend on earlier steps, for example
 * used days after subtraction and again after restore.
 */
package pl.com.tt.apdc.vacationmanager.workflow;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;
import pl.com.tt.apdc.vacationmanager.workflow.condition.MultiuserConditionFactory;
import pl.com.tt.apdc.vacationmanager.workflow.condition.MultiuserContition;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostSummaryFieldSetter;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostUserpickerSet;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostUserpickerSetFactory;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationDaysRestore;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationDaysSubtract;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationIssueDelete;
import pl.com.tt.apdc.vacationmanager.workflow.service.WorkflowService;
import pl.com.tt.apdc.vacationmanager.workflow.validator.CommentValidator;
import pl.com.tt.apdc.vacationmanager.workflow.validator.ReporterValidator;
import pl.com.tt.apdc.vacationmanager.workflow.validator.SupervisorValidator;
import pl.com.tt.apdc.vacationmanager.workflow.validator.VacationDaysValidator;
import pl.com.tt.apdc.vacationmanager.workflow.validator.VacationDaysValidatorFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class VacationRequestWorkflowTest extends VacationRequestTestSupport {

    /**
     * REST base path; the endpoint names is-on-vacation and vacation-info are appended to it.
     */
    private static final String REST = "/rest/vacation-manager/1.0/user-vacation/";

    @Test
    public void aFiveDayRequestIsCheckedChargedReportedAndGivenBack() throws Exception {
        setUpWithDefinition("alice", LocalDate.now().getYear());
        ConfigurationService config = get(ConfigurationService.class);
        UserVacationService service = get(UserVacationService.class);
        // Any seven consecutive days contain five weekdays. That is where the 5 days in the
        // summary and the used days come from, and the period surrounds today.
        LocalDate start = weekAroundToday(), end = start.plusDays(6);
        MutableIssue request = fileRequest("alice", start, end, null);
        ApplicationUser alice = request.getReporter();

        // What the create transition's validators check once their licence check has passed.
        assertTrue(get(GroupManager.class).isUserInGroup(alice, config.getGroupUsers()));
        // The request's issue type must map back to the seeded kind for the vacation checks to
        // apply.
        assertEquals(kind.getId(), get(VacationKindService.class).getByIssueTypeId(request.getIssueTypeId()).getId());
        // validateVacationPeriod returns an error message, or null when the period is acceptable.
        assertNull(service.validateVacationPeriod(alice, kind, request, start, end));

        // The post functions below run with alice as the logged-in user.
        host.login("alice");
        // The vm_default source is the supervisor field, so copying it into the assignee yields
        // boss, the seeded supervisor.
        host.create(PostUserpickerSet.class).execute(vars(request), Map.of("src-field", "vm_default", "dest-field", "assignee"), null);
        assertEquals("boss", request.getAssignee().getName());
        host.create(PostSummaryFieldSetter.class).execute(vars(request), Map.of(), null);
        // Dates print in ISO form from LocalDate.toString. The same post function stores the
        // count, 5.0, in the used vacation days field.
        assertEquals("Holiday: Alice Archer, " + start + " - " + end + " (5 days)", request.getSummary());
        assertEquals(5.0, request.getCustomFieldValue(config.getCfUsedVacationDays()));

        // Approve: Jira's status function runs before the subtraction.
        setStatus(request, "Approved");
        // Subtraction charges the field's 5 days to the instance linked to this issue and creates
        // one vacation document for it.
        host.create(PostVacationDaysSubtract.class).execute(vars(request), Map.of(), null);
        UserVacationInstanceModel instance = get(UserVacationInstanceService.class).getForIssueId(request.getId());
        assertEquals(Integer.valueOf(5), instance.getUsedDays());
        assertEquals(1, get(VacationDocumentService.class).getByVacationInstance(instance).size());

        // is-on-vacation and vacation-info after their licence check.
        List<VacationDocumentModel> today = get(VacationDocumentSearchService.class).getApprovedBetween(alice, LocalDate.now(), LocalDate.now());
        // The approved document covering today is this request, since its period surrounds today.
        assertEquals(end, today.get(0).getEndDate());
        UserVacationDaysService days = get(UserVacationDaysService.class);
        assertEquals(5, days.getAllUsedDays(alice, kind, start, end));
        // With 26 entitled and 5 used, 21 remain. Re-validating the already charged request still
        // gives null, so the request is not counted as overlapping itself.
        assertEquals(26, days.getAllEntitledDays(alice, kind, start, end));
        assertNull(service.validateVacationPeriod(alice, kind, request, start, end));

        // A second request overlapping the last four days of the first, with 2.0 passed as its
        // last argument.
        MutableIssue second = fileRequest("alice", start.plusDays(3), end, 2.0);
        DateTimeFormatter monthDay = DateTimeFormatter.ofPattern("MM.dd");
        // The message shows the overlap with month.day dates, from start plus three days to end.
        assertEquals("You already have a vacation on (" + start.plusDays(3).format(monthDay) + " - " + end.format(monthDay) + ")",
                service.validateVacationPeriod(alice, kind, second, start.plusDays(3), end));
        // Counting from the first day of the year to end gives only the second request's 2 days;
        // the approved and charged first request is not among them.
        assertEquals(2, days.getReservedDaysBetween(alice, kind.getIssueTypeId(), start.withDayOfYear(1), end, null));

        setStatus(request, "Canceled");
        // After the move to Canceled, restoring sets the instance's used days back to 0 and
        // removes its vacation document.
        host.create(PostVacationDaysRestore.class).execute(vars(request), Map.of(), null);
        assertEquals(Integer.valueOf(0), get(UserVacationInstanceService.class).getById(instance.getId()).getUsedDays());
        assertTrue(get(VacationDocumentService.class).getByVacationInstance(instance).isEmpty());
    }

    @Test
    public void theLicensedValidatorsAndEndpointsRefuseBeforeAnyOtherCheck() throws Exception {
        // No licence is set up in this test, so every licensed module refuses.
        setUpWithDefinition("alice", LocalDate.now().getYear());
        ConfigurationService config = get(ConfigurationService.class);
        // Carol is no employee and her own supervisor, yet the licence refusal comes first.
        MutableIssue own = fileRequest("carol", LocalDate.now(), LocalDate.now().minusDays(1), null);
        // Makes carol her own supervisor, on top of her being outside the users group and the
        // reversed dates.
        own.setCustomFieldValue(config.getCfSupervisor(), own.getReporter());
        // Each of the three validators gives the licence message first, though the request breaks
        // several other rules.
        for (Class<? extends Validator> type : List.of(ReporterValidator.class, SupervisorValidator.class, VacationDaysValidator.class)) {
            InvalidInputException refusal = assertThrows(InvalidInputException.class,
                    () -> host.create(type).validate(vars(own), Map.of(), null));
            assertEquals("Vacation Manager plugin license is invalid", refusal.getMessage());
        }
        host.login("alice");
        // Both endpoints answer 401 with a JSON error list of type 0, even for a logged-in
        // employee.
        String refusal = "401 {\"errors\":[{\"type\":0,\"message\":\"Invalid license\"}]}";
        assertEquals(refusal, host.rest("POST", REST + "is-on-vacation", "{\"userName\":\"alice\"}").toString());
        assertEquals(refusal, host.rest("POST", REST + "vacation-info", "{\"vacationKindId\":" + kind.getId() + "}").toString());

        // What the reporter and supervisor validators read after the check, and the messages they give.
        assertFalse(get(GroupManager.class).isUserInGroup(own.getReporter(), config.getGroupUsers()));
        assertEquals(own.getReporter(), own.getCustomFieldValue(config.getCfSupervisor()));
        I18nHelper i18n = get(I18nHelper.class);
        assertEquals("You cannot be your own supervisor.", i18n.getText("vacationmanager.error.add.document.assign.to.myself"));
        assertEquals("The reporter is not an employee in the vacation plugin's users group.",
                i18n.getText("vacationmanager.error.reporter.not.in.user.group"));
        // Reversed dates give this message from the period check.
        assertEquals("The end date is before the start date.",
                get(UserVacationService.class).validateVacationPeriod(own.getReporter(), kind, own, LocalDate.now(), LocalDate.now().minusDays(1)));
    }

    @Test
    public void periodsBeyondTheDaysOrTheWorkingDaysOrAcrossTwoPeriodsAreRefused() throws Exception {
        int year = LocalDate.now().getYear();
        // Bob's definition starts last year, so last year's days can carry over into this one.
        setUpWithDefinition("bob", year - 1);
        UserVacationService service = get(UserVacationService.class);
        ApplicationUser bob = get(UserManager.class).getUserByName("bob");
        // with(SATURDAY) stays in the Monday-based week of March 1, so the date can fall in late
        // February. Saturday and Sunday together hold no working days.
        LocalDate saturday = LocalDate.of(year, 3, 1).with(DayOfWeek.SATURDAY);
        assertEquals("There are no working days in this period.", service.validateVacationPeriod(bob, kind, null, saturday, saturday.plusDays(1)));
        // Last year's 26 days are carried over: 52 are available.
        assertEquals("You do not have that many vacation days available.",
                service.validateVacationPeriod(bob, kind, null, saturday.plusDays(2), saturday.plusWeeks(11)));
        LocalDate newYear = LocalDate.of(year, 1, 1);
        // A period from the last three days of last year to January 4 crosses the yearly period
        // boundary, and the message suggests splitting it at January 1.
        assertEquals("The vacation spans two periods: request " + newYear.minusDays(3) + " to " + newYear.minusDays(1)
                + " and from " + newYear + " separately.", service.validateVacationPeriod(bob, kind, null, newYear.minusDays(3), newYear.plusDays(3)));

        // Days of last year are charged to last year's period, and this year's carry-over follows.
        LocalDate monday = LocalDate.of(year - 1, 6, 1).with(DayOfWeek.MONDAY);
        // Monday to Friday of the week holding June 1 last year, filed as 5.0 days.
        MutableIssue request = fileRequest("bob", monday, monday.plusDays(4), 5.0);
        setStatus(request, "Approved");
        host.create(PostVacationDaysSubtract.class).execute(vars(request), Map.of(), null);
        List<UserVacationInstanceModel> instances = get(UserVacationInstanceService.class).getInstances(bob, kind, monday, LocalDate.of(year, 6, 1));
        instances.sort((a, b) -> a.getPeriodStartDate().compareTo(b.getPeriodStartDate()));
        assertEquals(Integer.valueOf(5), instances.get(0).getUsedDays());
        // Sorted by period start, last year's instance has 5 used, and this year's carries over
        // the remaining 26 - 5 = 21.
        assertEquals(Integer.valueOf(21), instances.get(1).getCarryOverDays());
        // More days than last year's period has left: the transition stops.
        MutableIssue again = fileRequest("bob", monday, monday.plusWeeks(10), 51.0);
        assertThrows(WorkflowException.class, () -> host.create(PostVacationDaysSubtract.class).execute(vars(again), Map.of(), null));
    }

    @Test
    public void aCommentIsRequiredAndTheConditionPassesTheFlaggedRolesAndGroups() throws Exception {
        setUpWithDefinition("alice", LocalDate.now().getYear());
        MutableIssue request = fileRequest("alice", LocalDate.now(), LocalDate.now(), null);
        CommentValidator comment = host.create(CommentValidator.class);
        // With no comment variable the validator throws "Add a comment."; any comment entry, even
        // an empty string, passes.
        assertEquals("Add a comment.", assertThrows(WorkflowException.class, () -> comment.validate(vars(request), Map.of(), null)).getMessage());
        Map<String, Object> withComment = vars(request);
        withComment.put("comment", "");
        comment.validate(withComment, Map.of(), null);

        MultiuserContition condition = host.create(MultiuserContition.class);
        // Flags and a group list in the bracketed text form Jira stores, as the factory test below
        // produces with toString.
        List<Map<String, String>> args = List.of(Map.of("supervisor", "true", "group", "[HR]"), Map.of("reporter", "true", "group", "[HR]"),
                Map.of("creator", "true", "group", "[ADMIN]"), Map.of("assignee", "true", "reporter", "false", "group", "[SUPERVISORS]"));
        // Alice created it for Bob, Boss supervises and Carol is assigned.
        request.setReporter(get(UserManager.class).getUserByName("bob"));
        request.setAssignee(get(UserManager.class).getUserByName("carol"));
        // Each letter is the expected result for one args entry, in order. For example, boss gets
        // T for args 0 as supervisor, F for 1 and 2, and T for 3 through the SUPERVISORS group.
        // Bob gets F for 3 because reporter is false there and he is neither the assignee nor a
        // supervisor.
        for (String expected : List.of("boss TFFT", "hr TTFF", "alice FFTF", "bob FTFF", "admin FFTF", "carol FFFT")) {
            host.login(expected.split(" ")[0]);
            for (int i = 0; i < args.size(); i++) {
                // The message holds the user's line and the args index, so a failure points at one
                // case.
                assertEquals(expected + " " + i, expected.split(" ")[1].charAt(i) == 'T', condition.passesCondition(vars(request), args.get(i), null));
            }
        }
    }

    @Test
    public void userPickerCopiesClearsAndRefusesAnUnknownFieldAndARequestIsDeleted() throws Exception {
        setUpWithDefinition("alice", LocalDate.now().getYear());
        ConfigurationService config = get(ConfigurationService.class);
        MutableIssue request = fileRequest("alice", LocalDate.now(), LocalDate.now(), null);
        PostUserpickerSet copy = host.create(PostUserpickerSet.class);
        // Copies the reporter into the coverage person custom field, named by its id.
        copy.execute(vars(request), Map.of("src-field", "reporter", "dest-field", config.getCfCoveragePerson().getId()), null);
        assertEquals(request.getReporter(), request.getCustomFieldValue(config.getCfCoveragePerson()));
        copy.execute(vars(request), Map.of("src-field", config.getCfSupervisor().getId(), "dest-field", "reporter"), null);
        assertEquals("boss", request.getReporter().getName());
        // The offered destinations "Default" (the supervisor field) and "Clear field" (none) are taken.
        copy.execute(vars(request), Map.of("src-field", config.getCfCoveragePerson().getId(), "dest-field", "vm_default"), null);
        assertEquals("alice", ((ApplicationUser) request.getCustomFieldValue(config.getCfSupervisor())).getName());
        copy.execute(vars(request), Map.of("src-field", "reporter", "dest-field", "null"), null);
        // A destination of "null" is accepted; a source of "null" clears the destination, which
        // leaves the reporter null.
        copy.execute(vars(request), Map.of("src-field", "null", "dest-field", "reporter"), null);
        assertNull(request.getReporter());
        // An unknown custom field id is refused with Jira's WorkflowException. That is a different
        // class from the OpenSymphony one imported above, hence the full name.
        assertThrows(com.atlassian.jira.workflow.WorkflowException.class,
                () -> copy.execute(vars(request), Map.of("src-field", "assignee", "dest-field", "customfield_1"), null));

        IssueManager issues = get(IssueManager.class);
        // Deletion happens after execute returns: the loop below polls up to 50 times 100 ms for
        // the issue to vanish.
        host.create(PostVacationIssueDelete.class).execute(vars(request), Map.of(), null);
        MutableIssue moved = fileRequest("alice", LocalDate.now(), LocalDate.now(), null);
        host.create(PostVacationIssueDelete.class).execute(vars(moved), Map.of(), null);
        // Moving this issue out of its status right after the call makes the pending deletion keep
        // it, as checked after the wait.
        setStatus(moved, "Approved");
        for (int i = 0; i < 50 && issues.getIssueObject(request.getId()) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(issues.getIssueObject(request.getId()));
        // A request that has left the status of the transition is kept.
        Thread.sleep(2500);
        assertEquals(moved, issues.getIssueObject(moved.getId()));
        host.login("admin");
        get(WorkflowService.class).deleteIssue(moved);
        assertNull(issues.getIssueObject(moved.getId()));
    }

    @Test
    public void theFactoriesStoreTheFormsAndShowTheStoredArguments() throws Exception {
        setUpWithDefinition("alice", LocalDate.now().getYear());
        ConfigurationService config = get(ConfigurationService.class);
        MultiuserConditionFactory conditions = host.create(MultiuserConditionFactory.class);
        Map<String, ?> stored = conditions.getDescriptorParams(Map.of("reporter", new String[]{"on"}, "creator", new String[]{"off"},
                "group", new String[]{"USERS", "ADMIN"}));
        // "on" becomes true, "off" becomes false, absent flags become false, and the group array
        // becomes a list.
        assertEquals(Map.of("reporter", true, "supervisor", false, "creator", false, "assignee", false, "group", List.of("USERS", "ADMIN")), stored);
        // Jira keeps the arguments as text in the workflow.
        ConditionDescriptor condition = new ConditionDescriptor();
        // toString turns the list into "[USERS, ADMIN]" and the booleans into "true" and "false",
        // the form the condition reads back.
        stored.forEach((name, value) -> condition.getArgs().put(name, value.toString()));
        assertEquals("Only for: reporter, USERS group (vacation-users), ADMIN group",
                host.render("/templates/workflow/multiuser-condition-view.vm", conditions.getVelocityParams("view", condition)).trim());
        String edit = host.render("/templates/workflow/multiuser-condition-edit.vm", conditions.getVelocityParams("edit-parameters", condition));
        // The edit form marks the stored flags checked and the stored groups selected, and labels
        // each group with its configured group name.
        assertTrue(edit.contains("name=\"reporter\" checked") && edit.contains("<option value=\"USERS\" selected>USERS (vacation-users)</option>")
                && edit.contains("<option value=\"HR\" >HR (vacation-hr)</option>"));

        PostUserpickerSetFactory functions = host.create(PostUserpickerSetFactory.class);
        Map<String, ?> args = functions.getDescriptorParams(Map.of("src-field", new String[]{"vm_default"}));
        // A missing dest-field is stored as the text "null", the Clear field choice.
        assertEquals(Map.of("src-field", "vm_default", "dest-field", "null"), args);
        FunctionDescriptor function = new FunctionDescriptor();
        function.getArgs().putAll(args);
        String supervisor = config.getCfSupervisor().getName();
        // The view names vm_default "Default" with the supervisor field's name, and "null" None.
        assertEquals("Copies the user from Default (" + supervisor + ") to None.",
                host.render("/templates/workflow/userpicker-set-view.vm", functions.getVelocityParams("view", function)).trim());
        // With no descriptor, the input form preselects Clear field and lists the custom user
        // fields by id and name.
        String input = host.render("/templates/workflow/userpicker-set-edit.vm", functions.getVelocityParams("input-parameters", null));
        assertTrue(input.contains("<option value=\"null\" selected>-Clear field-</option>")
                && input.contains("<option value=\"" + config.getCfCoveragePerson().getId() + "\" >" + config.getCfCoveragePerson().getName()));

        // The view text is built from the names of the start and end date fields.
        assertEquals("The reporter must have enough vacation days between " + config.getCfStartDate().getName() + " and "
                + config.getCfEndDate().getName() + ".", host.render("/templates/workflow/vacation-days-validator-view.vm",
                host.create(VacationDaysValidatorFactory.class).getVelocityParams("view", null)).trim());
    }
}
