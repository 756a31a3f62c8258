/*
 * HR adds and removes users of the configured users group and supervisors of the supervisors group
 * through the user screens. The screens report what changed, skip names that are already members,
 * and refuse unknown, blank or non-member names. run executes an action and checks its result, and
 * inGroup reads membership straight from Jira's group manager.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;

import java.util.Map;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.ManageUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ManageUsersTest extends PluginTestBase {

    private static final String USERS = "pl.com.tt.apdc.vacationmanager.hrmanagement.action.ManageUsers";
    private static final String SUPERVISORS = "pl.com.tt.apdc.vacationmanager.hrmanagement.action.ManageSupervisors";

    /**
     * Checks membership through Jira itself, not through the screen, so a screen that only
     * reported success would fail.
     */
    private boolean inGroup(String user, String group) {
        GroupManager groups = get(GroupManager.class);
        return groups.isUserInGroup(get(UserManager.class).getUserByName(user), groups.getGroup(group));
    }

    /**
     * Asserts the expected result before returning the action, so callers only read its messages
     * or errors.
     */
    private ManageUsers run(String alias, String expectedResult, String... nameValues) throws Exception {
        ManageUsers action = action(alias, nameValues);
        assertEquals(expectedResult, validateAndExecute(action));
        return action;
    }

    @Test
    public void hrAddsAndRemovesUsersAndSupervisorsOfTheConfiguredGroups() throws Exception {
        setUpVacationProject();
        host.login("hr");
        // Through the host, hr is stopped by the licence check, so the calls below run the action
        // directly.
        assertEquals("invalid-license", host.action(USERS, Map.of(), Map.of()).result);
        // alice is already a member, so only carol is reported as added.
        assertEquals("Added to the group: carol", run(USERS, "success", "action", "add", "userNames", "carol, alice").getSuccessMessage());
        assertTrue(inGroup("carol", "vacation-users"));
        assertEquals("All these users are in the group already.",
                run(USERS, "success", "action", "add", "userNames", "Carol").getSuccessMessage());
        ManageUsers remove = run(USERS, "success", "action", "remove", "userNames", "carol");
        assertEquals("Removed from the group: carol", remove.getSuccessMessage());
        assertFalse(inGroup("carol", "vacation-users"));
        // The users list is read after the removal.
        assertEquals(2, remove.getUsers().size());

        assertEquals("Added to the group: alice", run(SUPERVISORS, "success", "action", "add", "userNames", "alice").getSuccessMessage());
        assertTrue(inGroup("alice", "vacation-supervisors"));
        // boss is removed from the supervisors group by name.
        run(SUPERVISORS, "success", "action", "remove", "userNames", "boss");
        assertFalse(inGroup("boss", "vacation-supervisors"));
        // Adding alice as a supervisor leaves her in the users group.
        assertTrue(inGroup("alice", "vacation-users"));
    }

    @Test
    public void unknownMissingOrNonMemberUsersAreRefused() throws Exception {
        setUpVacationProject();
        host.login("hr");
        // Unknown names are listed in the order given, with or without a space after the comma.
        // Because of them, carol is not added either.
        assertEquals(Map.of("error", "These users do not exist: dave, eve"),
                run(USERS, "input", "action", "add", "userNames", "dave, carol,eve").getErrors());
        assertFalse(inGroup("carol", "vacation-users"));
        assertEquals(Map.of("error", "Enter at least one user name."), run(USERS, "input", "action", "add", "userNames", " ").getErrors());
        // A removal names a single unknown user in its own message.
        assertEquals(Map.of("error", "The user dave does not exist."), run(USERS, "input", "action", "remove", "userNames", "dave").getErrors());
        // carol exists but is no member of the users group: the removal fails.
        assertEquals(null, run(USERS, "error", "action", "remove", "userNames", "carol").getSuccessMessage());
    }
}
