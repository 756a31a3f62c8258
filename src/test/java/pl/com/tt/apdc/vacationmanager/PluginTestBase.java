package pl.com.tt.apdc.vacationmanager;

import host.PluginHost;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import webwork.action.ActionSupport;
import webwork.action.ResultException;

/**
 * Boots the plugin through the start, on a fresh in-memory database, for each test. Licensed jobs
 * are run behind the licence check: an action's validation and doExecute or do command are called
 * as webwork calls them once the check has passed.
 */
public abstract class PluginTestBase {

    protected static final String PROJECT_KEY = "HOLS";

    protected String database = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
    protected PluginHost host;
    /** The "Holiday" kind of the set-up project, once setUpWithDefinition ran. */
    protected VacationKindModel kind;

    @Before
    public void startHost() throws Exception {
        host = new PluginHost(database);
    }

    @After
    public void stopHost() throws Exception {
        host.close();
    }

    /** Stops the plugin and starts it again on the same database, as a second run of the start. */
    protected void restartHost() throws Exception {
        host.close();
        host = new PluginHost(database);
    }

    protected <T> T get(Class<T> type) {
        return host.getComponent(type);
    }

    /** Request parameters from name, value pairs. */
    protected static Map<String, String[]> params(String... nameValues) {
        Map<String, String[]> params = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], new String[]{nameValues[i + 1]});
        }
        return params;
    }

    /** The action of the alias, made ready for a request with the parameters. */
    @SuppressWarnings("unchecked")
    protected <T extends ActionSupport> T action(String alias, String... nameValues) throws Exception {
        return (T) host.prepare(alias, params(nameValues), Map.of("referer", "/jira/referer")).action;
    }

    /** Runs an action's validation and, when it passes, doExecute: its result. */
    protected static String validateAndExecute(ActionSupport action) throws Exception {
        try {
            invoke(action, "validate");
        } catch (ResultException e) {
            return e.getResult();
        }
        return (String) invoke(action, "doExecute");
    }

    /** Calls a method of the action that webwork reaches after the licence check. */
    protected static Object invoke(Object target, String method) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method m = type.getDeclaredMethod(method);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (NoSuchMethodException e) {
                // declared higher up
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Runs the setup wizard as an administrator: project HOLS, the seed file's three vacation
     * groups, and a recurring vacation kind "Holiday" of 26 days a calendar year with carry-over.
     */
    protected void setUpVacationProject() throws Exception {
        host.login("admin");
        ActionSupport step = action("initProject");
        invoke(step, "doDefault");
        String formId = (String) invoke(step, "getFormId");
        check(validateAndExecute(action("initProject", "formId", formId, "action", "next", "projectName",
                "Holidays", "projectKey", PROJECT_KEY, "projectDescription", "Vacations", "projectLead", "admin")));
        check(validateAndExecute(action("initGroups", "formId", formId, "action", "next", "groupUsers",
                "vacation-users", "groupSupervisors", "vacation-supervisors", "groupHr", "vacation-hr")));
        check(validateAndExecute(action("initIssueType", "formId", formId, "action", "next",
                "issueTypeName", "Holiday", "issueTypeDescription", "Annual leave", "kindType", "recurring",
                "periodValue", "12", "periodStartDate", "2020-01-01", "carryOver", "true", "validThrough", "false",
                "hasDayLimit", "true", "defaultDayLimit", "26")));
        check(validateAndExecute(action("createConfiguration", "formId", formId, "action", "next")));
        host.login(null);
    }

    /** Runs the setup wizard and gives the user 26 days a year from the first of January of the year. */
    protected void setUpWithDefinition(String user, int year) throws Exception {
        setUpVacationProject();
        kind = get(VacationKindService.class).getAll().get(0);
        get(UserVacationManager.class).addVacationDefinitionToUser(new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                .userKey(user).startDate(DateConverter.toDate(LocalDate.of(year, 1, 1))).dayLimit(26).vacationKindModel(kind).build());
    }

    /**
     * Stores alice's definition of the kind with its period of the year alone, the used days taken,
     * as data stored before the job added the later periods.
     */
    protected UserVacationDefinitionModel storeDefinitionWithOnePeriod(VacationKindModel kind, int year, int usedDays) {
        UserVacationDefinitionModel definition = get(UserVacationDefinitionService.class).create(
                new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder().userKey("alice")
                        .startDate(DateConverter.toDate(LocalDate.of(year, 1, 1))).dayLimit(26).vacationKindModel(kind).build());
        get(UserVacationInstanceService.class).create(new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setPeriodStartDate(DateConverter.toDate(LocalDate.of(year, 1, 1)))
                .setPeriodEndDate(DateConverter.toDate(LocalDate.of(year, 12, 31)))
                .setEntitledDays(26).setCarryOverDays(0).setUsedDays(usedDays).setUserVacationDefinitionModel(definition).build());
        return definition;
    }

    /**
     * Files a vacation request of the "Holiday" kind in the project, as the reporter, with its
     * dates, the supervisor "boss" and, when given, its calculated days; it stays Open.
     */
    protected MutableIssue fileRequest(String reporter, LocalDate start, LocalDate end, Double days) {
        ConfigurationService config = get(ConfigurationService.class);
        ApplicationUser user = get(UserManager.class).getUserByName(reporter);
        IssueType type = get(IssueTypeManager.class).getIssueTypes().stream()
                .filter(t -> t.getName().equals("Holiday")).findFirst().get();
        Status open = get(StatusManager.class).getStatuses().stream()
                .filter(s -> s.getName().equals("Open")).findFirst().get();
        IssueImpl issue = new IssueImpl(config.getProject(), type, user, open);
        get(IssueManager.class).createIssueObject(user, issue);
        issue.setCustomFieldValue(config.getCfStartDate(), Timestamp.valueOf(start.atStartOfDay()));
        issue.setCustomFieldValue(config.getCfEndDate(), Timestamp.valueOf(end.atStartOfDay()));
        issue.setCustomFieldValue(config.getCfSupervisor(), get(UserManager.class).getUserByName("boss"));
        if (days != null) {
            issue.setCustomFieldValue(config.getCfUsedVacationDays(), days);
        }
        return issue;
    }

    private static void check(String result) {
        if (!"none".equals(result)) {
            throw new AssertionError("setup step answered " + result);
        }
    }
}
