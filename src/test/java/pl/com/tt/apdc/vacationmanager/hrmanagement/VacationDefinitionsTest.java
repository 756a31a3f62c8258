/*
 * Integration tests that drive the HR vacation-definition actions and services through the plugin
 * host, checking their results, redirects, error texts and stored values. Tests build their data
 * first: `setUpVacationProject`, the first stored kind as the recurring holiday, a one-time
 * "Training" kind from `training`, and definitions added through `define`. Most tests then log in
 * as hr and run actions prepared from request parameters. Because actions and services change
 * stored models, assertions go through `reload`, which re-reads an instance by id. The
 * `instanceBean` and `definitionBean` helpers build the request beans that the management service
 * methods take.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import host.PluginHost;
import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.exception.rest.RestException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.AddVacationDefinitions;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.DetailsOneTimeVacation;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.DetailsRecurringVacation;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.ManageVacationDefinitions;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class VacationDefinitionsTest extends PluginTestBase {

    /**
     * Prefix that is joined to a simple class name to address an action; expected redirect targets
     * start with it too.
     */
    private static final String ACTIONS = "pl.com.tt.apdc.vacationmanager.hrmanagement.action.";
    /**
     * Taken from the clock when the class loads, so the expected recurring period dates follow the
     * current year.
     */
    private static final int YEAR = LocalDate.now().getYear();
    private static final LocalDate NEW_YEAR = LocalDate.of(YEAR, 1, 1);
    /**
     * Fixed date for tests whose one-time period need not contain today.
     */
    private static final LocalDate JUNE_2025 = LocalDate.of(2025, 6, 1);

    /**
     * Looks the user up by name through UserManager.
     */
    private ApplicationUser user(String name) {
        return get(UserManager.class).getUserByName(name);
    }

    /**
     * The user's id as a string, which is the form that the userId, userToAdd and usersToEdit
     * parameters take.
     */
    private String id(String name) {
        return user(name).getId().toString();
    }

    /**
     * Takes the first kind returned by getAll; the first test expects a DetailsRecurringVacation
     * redirect for it, so it acts as the recurring kind.
     */
    private VacationKindModel holiday() {
        return get(VacationKindService.class).getAll().get(0);
    }

    /** A one-time kind "Training" with a valid-through date and a day limit. */
    private VacationKindModel training() {
        // The issue type is created first because the kind is linked to it by its id.
        String typeId = get(IssueTypeManager.class).createIssueType("Training", "", null).getId();
        get(VacationKindService.class).create(new VacationKindModel.VacationKindModelBuilder().setName("Training")
                .setIssueTypeId(typeId).setVacationKindType(VacationKindType.ONE_TIME).setValidThrough(true)
                .setHasDayLimit(true).setDefaultDayLimit(5).build());
        // Reads the kind back by issue type id so the returned model carries its stored id.
        return get(VacationKindService.class).getByIssueTypeId(typeId);
    }

    /** Gives the user a definition of the kind, as HR does, and returns its instances, oldest first. */
    private List<UserVacationInstanceModel> define(String user, VacationKindModel kind, LocalDate start,
            LocalDate validThrough, int dayLimit) {
        get(UserVacationManager.class).addVacationDefinitionToUser(
                new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder().userKey(user)
                        .startDate(DateConverter.toDate(start)).validThrough(DateConverter.toDate(validThrough))
                        .dayLimit(dayLimit).vacationKindModel(kind).build());
        // Reads every definition of this user and kind after the add.
        List<UserVacationDefinitionModel> definitions = get(UserVacationDefinitionService.class)
                .getByUserKeyAndVacationKind(user, kind.getId());
        // Takes the last one in the list as the definition just added, and returns that
        // definition's instances.
        return get(UserVacationInstanceService.class).getByDefinition(definitions.get(definitions.size() - 1));
    }

    /**
     * Converts the stored java.util.Date into a LocalDate so it can be compared with the expected
     * dates.
     */
    private static LocalDate date(Date date) {
        return DateConverter.toLocalDate(date);
    }

    /**
     * Re-reads by id so assertions see what was stored, not the model object passed in earlier.
     */
    private UserVacationInstanceModel reload(UserVacationInstanceModel instance) {
        return get(UserVacationInstanceService.class).getById(instance.getId());
    }

    @Test
    public void manageVacationDefinitionsShowsTheTableOpensDetailsAndAddsUsersAndDefinitions() throws Exception {
        // Alice receives a holiday definition and bob none, so bob is the negative case in the
        // checks below.
        setUpVacationProject();
        VacationKindModel holiday = holiday();
        VacationKindModel training = training();
        define("alice", holiday, NEW_YEAR, null, 26);
        host.login("hr");
        ManageVacationDefinitions manage = action(ACTIONS + "ManageVacationDefinitions");
        // Carol is not listed here; doAddUser below puts her in vacation-users.
        assertEquals("[alice, bob]", manage.getUsers().stream().map(ApplicationUser::getName).collect(Collectors.toList()).toString());
        ApplicationUser alice = user("alice");
        // Entitled days come from the 26-day limit given to alice's definition.
        assertEquals(Integer.valueOf(26), manage.getEntitledDays(alice, holiday));
        // Alice has both an instance and a definition for holiday, but no definition for training.
        assertTrue(manage.getHasAnyInstance(alice, holiday) && manage.checkIfHasDefinitions(holiday.getId(), "alice"));
        assertFalse(manage.getHasAnyInstance(user("bob"), holiday) || manage.checkIfHasDefinitions(training.getId(), "alice"));

        for (VacationKindModel kind : List.of(holiday, training)) {
            // A details request names the kind and the user (as userToAdd) and answers "none"
            // because it only redirects.
            PluginHost.ActionRequest details = host.prepare(ACTIONS + "ManageVacationDefinitions",
                    params("vacationKindId", kind.getId().toString(), "userToAdd", id("alice")), Map.of());
            assertEquals("none", ((ManageVacationDefinitions) details.action).doDetails());
            // The redirect target depends on the kind type: the recurring holiday goes to
            // DetailsRecurringVacation and the one-time training kind to DetailsOneTimeVacation,
            // each with kind id and user id in the query.
            assertEquals(ACTIONS + (kind == holiday ? "DetailsRecurringVacation" : "DetailsOneTimeVacation")
                    + "!default.jspa?vacationKindId=" + kind.getId() + "&userId=" + id("alice"), details.redirect());
        }

        // Carol is added with "success" and dave is refused with "error".
        assertEquals("success", ((ManageVacationDefinitions) action(ACTIONS + "ManageVacationDefinitions", "userToAdd", "carol")).doAddUser());
        assertEquals("error", ((ManageVacationDefinitions) action(ACTIONS + "ManageVacationDefinitions", "userToAdd", "dave")).doAddUser());
        ApplicationUser carol = user("carol");
        // After doAddUser, carol is a member of vacation-users.
        assertTrue(get(GroupManager.class).isUserInGroup(carol, get(GroupManager.class).getGroup("vacation-users")));
        // A later kind whose issue type id contains the chosen one's is not chosen.
        get(VacationKindService.class).create(new VacationKindModel.VacationKindModelBuilder().setName("Other")
                .setIssueTypeId(holiday.getIssueTypeId() + "1").setVacationKindType(VacationKindType.ONE_TIME).build());
        // Here vacationKindId carries the holiday's issue type id, not its kind id.
        ManageVacationDefinitions addDefinition = action(ACTIONS + "ManageVacationDefinitions", "userToAdd", "carol",
                "vacationKindId", holiday.getIssueTypeId(), "startDate", NEW_YEAR.toString(), "dayLimit", "20");
        assertEquals("success", addDefinition.doAddUserVacationDefinition());
        // Carol's entitled days follow the dayLimit of 20 submitted just above.
        assertEquals(Integer.valueOf(20), manage.getEntitledDays(carol, holiday));
    }

    @Test
    public void addVacationDefinitionsValidatesItsFieldsAndSkipsUsersWhoHaveTheRecurringKind() throws Exception {
        setUpVacationProject();
        VacationKindModel holiday = holiday();
        String training = training().getId().toString();
        define("alice", holiday, NEW_YEAR, null, 26);
        host.login("hr");
        // Several users are passed as ids separated by ";".
        String users = id("alice") + ";" + id("bob");
        AddVacationDefinitions form = action(ACTIONS + "AddVacationDefinitions", "usersToEdit", users,
                "vacationKind", holiday.getId().toString());
        assertEquals("success", form.doDefault());
        assertEquals("26", form.getDayLimit());
        // doDefault also answers "success" when no vacationKind is given.
        assertEquals("success", ((AddVacationDefinitions) action(ACTIONS + "AddVacationDefinitions", "usersToEdit", users)).doDefault());
        // Alice already holds the recurring holiday, so she is named in the error; each name is
        // followed by ", ".
        assertEquals(List.of("These users have a vacation of this kind already:alice, "), new ArrayList<>(form.getErrorMessages()));

        // Field errors are keyed by validation name: a blank kind and the unknown id 999 each give
        // a vacationKindValidation message.
        assertEquals(Map.of("vacationKindValidation", "Choose a vacation kind."), addErrors("vacationKind", " "));
        assertEquals(Map.of("vacationKindValidation", "This vacation kind does not exist."), addErrors("vacationKind", "999"));
        // February 30 is rejected as a start date, and a negative limit gets its own message under
        // dayLimitValidation.
        assertEquals(Map.of("startDateValidation", "Enter a valid start date (yyyy-mm-dd).", "dayLimitValidation",
                "The value must not be negative."), addErrors("vacationKind", "1", "startDate", "2025-02-30", "dayLimit", "-3"));
        // Training has a day limit, so leaving dayLimit out gives "Incorrect value."; the end date
        // is also checked against the start date.
        assertEquals(Map.of("validThroughValidation", "The end date is before the start date.", "dayLimitValidation",
                "Incorrect value."), addErrors("vacationKind", training, "startDate", "2025-07-01", "validThrough", "2025-06-30"));
        // July 1 to July 10 counted inclusively is 10 days, so a limit of 11 is rejected.
        assertEquals(Map.of("dayLimitValidation", "The day limit is greater than the 10 days of the period."),
                addErrors("vacationKind", training, "startDate", "2025-07-01", "validThrough", "2025-07-10", "dayLimit", "11"));

        PluginHost.ActionRequest add = host.prepare(ACTIONS + "AddVacationDefinitions", params("action", "Add", "usersToEdit", users,
                "vacationKind", holiday.getId().toString(), "startDate", NEW_YEAR.toString(), "dayLimit", "20"), Map.of());
        // A valid Add answers "none" and redirects to the manage page of the chosen kind.
        assertEquals("none", validateAndExecute(add.action));
        assertEquals(ACTIONS + "ManageVacationDefinitions.jspa?vacationKindId=" + holiday.getId(), add.redirect());
        UserVacationDefinitionService definitions = get(UserVacationDefinitionService.class);
        // Alice, who already had the recurring kind, keeps her single 26-day definition; only bob
        // receives the 20-day one.
        assertEquals(Integer.valueOf(26), definitions.getAllByUserKey("alice").get(0).getDayLimit());
        assertEquals(1, definitions.getAllByUserKey("alice").size());
        assertEquals(Integer.valueOf(20), definitions.getAllByUserKey("bob").get(0).getDayLimit());
    }

    /**
     * Always submits Add for bob; the extra name-value pairs come after the fixed ones. It asserts
     * "input" and returns the field-error map.
     */
    private Map<?, ?> addErrors(String... nameValues) throws Exception {
        AddVacationDefinitions add = action(ACTIONS + "AddVacationDefinitions", Stream.concat(
                Stream.of("action", "Add", "usersToEdit", id("bob")), Stream.of(nameValues)).toArray(String[]::new));
        assertEquals("input", validateAndExecute(add));
        return add.getErrors();
    }

    @Test
    public void detailsRecurringVacationSavesTheDayLimitAndUpdatesAnInstance() throws Exception {
        setUpVacationProject();
        VacationKindModel holiday = holiday();
        // The definition starts on New Year's Day with no end; its first instance is the
        // current-year period.
        UserVacationInstanceModel current = define("alice", holiday, NEW_YEAR, null, 26).get(0);
        host.login("hr");
        String kindId = holiday.getId().toString();
        DetailsRecurringVacation details = action(ACTIONS + "DetailsRecurringVacation", "vacationKindId", kindId, "userId", id("alice"));
        assertEquals("success", details.doDefault());
        // With periods for YEAR and YEAR+1 already present, the offered new period is January 1 to
        // December 31 of YEAR+2.
        assertEquals(2, details.getInstanceModels().size());
        assertEquals(LocalDate.of(YEAR + 2, 1, 1), details.getNewStartDate());
        assertEquals(LocalDate.of(YEAR + 2, 12, 31), details.getNewEndDate());

        DetailsRecurringVacation save = action(ACTIONS + "DetailsRecurringVacation", "vacationKindId", kindId,
                "userId", id("alice"), "action", "Save", "dayLimit", "20");
        // Save writes the submitted limit of 20 to the definition.
        assertEquals("success", validateAndExecute(save));
        assertEquals(Integer.valueOf(20), get(UserVacationDefinitionService.class).getAllByUserKey("alice").get(0).getDayLimit());
        DetailsRecurringVacation negative = action(ACTIONS + "DetailsRecurringVacation", "vacationKindId", kindId,
                "userId", id("alice"), "action", "Save", "dayLimit", "-1");
        // A negative limit answers "input" with its error under the InvalidDayLimit key, not a
        // dayLimitValidation key.
        assertEquals("input", validateAndExecute(negative));
        assertEquals(Map.of("InvalidDayLimit", "The value must not be negative."), negative.getErrors());
        PluginHost.ActionRequest back = host.prepare(ACTIONS + "DetailsRecurringVacation",
                params("vacationKindId", kindId, "userId", id("alice"), "action", "back"), Map.of());
        // The back button answers "none" and redirects to the manage page for the kind.
        assertEquals("none", validateAndExecute(back.action));
        assertEquals(ACTIONS + "ManageVacationDefinitions.jspa?vacationKindId=" + kindId, back.redirect());

        ((DetailsRecurringVacation) action(ACTIONS + "DetailsRecurringVacation", "instanceId", current.getId().toString(),
                "entitledDays", "30", "carryOverDays", "9")).doUpdateInstance();
        // doUpdateInstance stores the 30 entitled days, but carry-over stays 0 even though 9 was
        // sent, and the period end is unchanged.
        assertEquals(Integer.valueOf(30), reload(current).getEntitledDays());
        assertEquals(Integer.valueOf(0), reload(current).getCarryOverDays());
        assertEquals(current.getPeriodEndDate(), reload(current).getPeriodEndDate());
    }

    @Test
    public void detailsOneTimeVacationChecksEntitledDaysAgainstThePeriodAndTheUsedDays() throws Exception {
        setUpVacationProject();
        // The period runs from today-5 to today+5, which is 11 days inclusive; 4 of its 5 days are
        // then used.
        LocalDate today = LocalDate.now();
        VacationKindModel training = training();
        UserVacationInstanceModel instance = define("alice", training, today.minusDays(5), today.plusDays(5), 5).get(0);
        get(UserVacationInstanceService.class).useDays(instance, 4);
        host.login("hr");
        DetailsOneTimeVacation details = action(ACTIONS + "DetailsOneTimeVacation", "vacationKindId",
                training.getId().toString(), "userId", id("alice"));
        assertEquals("success", details.doDefault());
        // Entitled days start as the definition's day limit of 5.
        assertEquals(Integer.valueOf(5), details.getInstanceModels().get(0).getEntitledDays());

        // 12 exceeds the 11-day period and 3 is below the 4 used days; 11, exactly the period
        // length, is accepted.
        assertEquals(List.of("The entitled days are more than the 11 days of the period."), saveOneTime(training, instance, "12"));
        assertEquals(List.of("The entitled days are fewer than the days used."), saveOneTime(training, instance, "3"));
        assertEquals(List.of("The value must not be negative."), saveOneTime(training, instance, "-1"));
        assertEquals(List.of(), saveOneTime(training, instance, "11"));
    }

    /**
     * Expects "success" only for "11" and "input" otherwise, then returns the action-level error
     * messages.
     */
    private List<?> saveOneTime(VacationKindModel kind, UserVacationInstanceModel instance, String entitledDays) throws Exception {
        DetailsOneTimeVacation save = oneTimeSave(kind, instance, entitledDays);
        assertEquals(entitledDays.equals("11") ? "success" : "input", validateAndExecute(save));
        return new ArrayList<>(save.getErrorMessages());
    }

    /**
     * Builds a Save request for alice's given instance with the entitled days to store.
     */
    private DetailsOneTimeVacation oneTimeSave(VacationKindModel kind, UserVacationInstanceModel instance, String entitledDays) throws Exception {
        return action(ACTIONS + "DetailsOneTimeVacation", "vacationKindId", kind.getId().toString(),
                "userId", id("alice"), "action", "Save", "instanceId", instance.getId().toString(), "entitledDays", entitledDays);
    }

    @Test
    public void detailsOneTimeVacationSaveStoresTheEntitledDaysAndKeepsTheRestOfTheInstance() throws Exception {
        setUpVacationProject();
        VacationKindModel training = training();
        // June 1 plus 9 days is a 10-day period with a limit of 2 and no days used, so 1 entitled
        // day is allowed.
        UserVacationInstanceModel instance = define("alice", training, JUNE_2025, JUNE_2025.plusDays(9), 2).get(0);
        host.login("hr");
        assertEquals("success", validateAndExecute(oneTimeSave(training, instance, "1")));
        assertEquals(Integer.valueOf(1), reload(instance).getEntitledDays());
        // Used days, carry-over and the period end keep their stored values; only entitled days
        // change.
        assertEquals(instance.getUsedDays(), reload(instance).getUsedDays());
        assertEquals(instance.getCarryOverDays(), reload(instance).getCarryOverDays());
        assertEquals(instance.getPeriodEndDate(), reload(instance).getPeriodEndDate());
    }

    @Test
    public void theEntitledDaysAreComparedWithTheUsedDaysOfTheChangedInstancesOwnPeriod() throws Exception {
        setUpVacationProject();
        // The definition starts a year back, so index 0 is last year's period and index 1 this
        // year's; 5 days used on index 1 must not count when 4 days are validated for index 0,
        // which has none used.
        List<UserVacationInstanceModel> holidays = define("alice", holiday(), NEW_YEAR.minusYears(1), null, 26);
        get(UserVacationInstanceService.class).useDays(holidays.get(1), 5);
        get(DaysManagementValidator.class).validateEntitledDaysNumber(holidays.get(0), 4);

        VacationKindModel training = training();
        // On the one-time instance all 2 days are used, so saving 1 entitled day fails on its own
        // used days.
        UserVacationInstanceModel oneTime = define("alice", training, JUNE_2025, JUNE_2025.plusDays(9), 2).get(0);
        get(UserVacationInstanceService.class).useDays(oneTime, 2);
        host.login("hr");
        DetailsOneTimeVacation save = oneTimeSave(training, oneTime, "1");
        assertEquals("input", validateAndExecute(save));
        assertEquals(List.of("The entitled days are fewer than the days used."), new ArrayList<>(save.getErrorMessages()));
    }

    @Test
    public void instanceUpdatesKeepToThePeriodLengthTheUsedDaysAndTheBookedVacations() throws Exception {
        setUpVacationProject();
        List<UserVacationInstanceModel> instances = define("alice", holiday(), NEW_YEAR, null, 26);
        // 5 days are used on the current-year period before the checks.
        UserVacationInstanceModel current = instances.get(0);
        get(UserVacationInstanceService.class).useDays(current, 5);
        DaysManagementValidator validator = get(DaysManagementValidator.class);
        VacationManagementService management = get(VacationManagementService.class);
        // One day more than the year's length (365 or 366) is too many, and gives a 409 whose
        // message names that length.
        RestException tooMany = assertThrows(RestException.class,
                () -> validator.validateEntitledDaysNumber(current, NEW_YEAR.lengthOfYear() + 1));
        assertEquals(409, tooMany.getStatus().getStatusCode());
        assertEquals("The entitled days are more than the " + NEW_YEAR.lengthOfYear() + " days of the period.", tooMany.getMessage());
        assertEquals("The entitled days are fewer than the days used.",
                assertThrows(RestException.class, () -> validator.validateEntitledDaysNumber(current, 4)).getMessage());

        // update/instance: a recurring period keeps its dates, only its entitled days change.
        validator.validateEntitledDaysNumber(current, 10);
        // The bean asks for January 4 to January 10 and 10 days; the checks below show that only
        // entitled days change.
        management.updateRecurringInstance(instanceBean(reload(current), NEW_YEAR.plusDays(3), NEW_YEAR.plusDays(9), 10), reload(current));
        assertEquals(Integer.valueOf(10), reload(current).getEntitledDays());
        // Used days stay at 5, so the update does not reset usage.
        assertEquals(Integer.valueOf(5), reload(current).getUsedDays());
        assertEquals(NEW_YEAR, date(reload(current).getPeriodStartDate()));

        // add/recurring-instance: the period after the latest one, with the days asked for.
        validator.validateEntitledDaysNumberNextPeriod(instances.get(1), 20);
        // The period after YEAR+1 is the whole of YEAR+2, created with the 20 days validated just
        // above.
        UserVacationInstanceModel added = get(UserVacationManager.class)
                .createNextPeriodInstanceWithDefinedEntitledDays(instances.get(1), 20);
        assertEquals(LocalDate.of(YEAR + 2, 1, 1), date(added.getPeriodStartDate()));
        assertEquals(LocalDate.of(YEAR + 2, 12, 31), date(added.getPeriodEndDate()));
        assertEquals(Integer.valueOf(20), added.getEntitledDays());

        // update/day-limit: only the definition's own user may be named.
        UserVacationDefinitionModel definition = current.getUserVacationDefinitionModel();
        // updateDefinition returns the stored definition, here with the new limit of 30.
        assertEquals(Integer.valueOf(30), management.updateDefinition(definitionBean(definition.getId(), "alice", 30)).getDayLimit());
        assertEquals("This vacation definition cannot be changed.", assertThrows(RestException.class,
                () -> management.updateDefinition(definitionBean(definition.getId(), "bob", 30))).getMessage());
        assertEquals("This vacation definition does not exist.", assertThrows(RestException.class,
                () -> management.updateDefinition(definitionBean(999, "alice", 30))).getMessage());
    }

    @Test
    public void aOneTimePeriodMovesOnlyWhileItHoldsTheVacationsBookedInIt() throws Exception {
        setUpVacationProject();
        VacationKindModel training = training();
        // A one-time period from July 1 to July 10 of the current year, with a limit of 5.
        LocalDate start = LocalDate.of(YEAR, 7, 1);
        UserVacationInstanceModel instance = define("alice", training, start, start.plusDays(9), 5).get(0);
        // Books July 3 and 4, counted as 2.0 days, and useDays reports that the days were taken.
        MutableIssue request = fileRequest("alice", start.plusDays(2), start.plusDays(3), 2.0);
        assertTrue(get(UserVacationService.class).useDays(request.getReporter(), request, training, start.plusDays(2), start.plusDays(3)));
        VacationManagementService management = get(VacationManagementService.class);

        // July 2 to July 21 still covers the booked July 3 and 4, so the new start and 6 entitled
        // days are stored.
        management.updateOneTimeInstance(instanceBean(reload(instance), start.plusDays(1), start.plusDays(20), 6), reload(instance));
        assertEquals(start.plusDays(1), date(reload(instance).getPeriodStartDate()));
        assertEquals(Integer.valueOf(6), reload(instance).getEntitledDays());
        // Starting on July 4 would leave July 3 outside the period, so the update is refused with
        // 409.
        RestException outside = assertThrows(RestException.class, () -> management.updateOneTimeInstance(
                instanceBean(reload(instance), start.plusDays(3), start.plusDays(20), 6), reload(instance)));
        assertEquals(409, outside.getStatus().getStatusCode());
        assertEquals("The new dates leave out vacations booked in this period.", outside.getMessage());
        // The refused update leaves the start at July 2.
        assertEquals(start.plusDays(1), date(reload(instance).getPeriodStartDate()));
    }

    /**
     * Only id, dates and entitled days are set on the model; the bean also takes the
     * VacationDocumentService.
     */
    private UserVacationInstanceBean instanceBean(UserVacationInstanceModel stored, LocalDate start, LocalDate end, int entitled) {
        return new UserVacationInstanceBean(new UserVacationInstanceModel.UserVacationInstanceModelBuilder().setId(stored.getId())
                .setPeriodStartDate(DateConverter.toDate(start)).setPeriodEndDate(DateConverter.toDate(end))
                .setEntitledDays(entitled).build(), get(VacationDocumentService.class));
    }

    /**
     * The bean carries the given id, user key and limit, with holiday() as its kind.
     */
    private UserVacationDefinitionBean definitionBean(int id, String userKey, int dayLimit) {
        return new UserVacationDefinitionBean(new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder().setId(id)
                .userKey(userKey).dayLimit(dayLimit).vacationKindModel(holiday()).build());
    }
}
