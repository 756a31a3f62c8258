package pl.com.tt.apdc.vacationmanager.workflow.condition;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

/**
 * Custom workflow condition based on the logged user's role in the issue,
 * its permissions or its membership in selected groups.
 *
 * Takes several parameters. All parameters are treated with OR operation, so if there are two params selected
 * the action is allowed to the person matching any of them.
 * Params passed using args hash map include:
 * - boolean - supervisor - checks if the logged user is the supervisor set in the issue;
 * - boolean - reporter - checks if the logged user is the reporter of the issue;
 * - boolean - creator - checks if the logged user is the creator of the issue;
 * - boolean - assignee - checks if the logged user is the assignee of the issue;
 * - String - group - a list of vacation manager groups for which the action should be available;
 *   the ADMIN group checks if the logged user has the system admin permission.
 */
@Component
public class MultiuserContition implements Condition {


    private final GroupManager groupManager;
    private final JiraAuthenticationContext authenticationContext;
    private final ConfigurationService configurationService;
    private final GlobalPermissionManager globalPermissionManager;

    @Autowired
    public MultiuserContition(GroupManager groupManager, JiraAuthenticationContext authenticationContext,
                              ConfigurationService configurationService,
                              GlobalPermissionManager globalPermissionManager){
        this.groupManager = groupManager;
        this.authenticationContext = authenticationContext;
        this.configurationService = configurationService;
        this.globalPermissionManager = globalPermissionManager;
    }

    /**
     * Returns true if the logged-in user matches any enabled criterion. With nothing enabled it
     * always returns false, because the group list is then empty.
     */
    public boolean passesCondition(Map context, Map args, PropertySet propertySet) throws WorkflowException {


        // An absent arg gives false, since Boolean.valueOf(null) is false.
        Boolean supervisor = Boolean.valueOf((String) args.get(MultiuserConditionFactory.SUPERVISOR));
        Boolean reporter = Boolean.valueOf((String) args.get(MultiuserConditionFactory.REPORTER));
        Boolean creator = Boolean.valueOf((String) args.get(MultiuserConditionFactory.CREATOR));
        Boolean assignee = Boolean.valueOf((String) args.get(MultiuserConditionFactory.ASSIGNEE));
        Boolean admin = false;

        List<String> groupNames = new LinkedList<>();
        for(String enumName: handleStringTable((String)args.get(MultiuserConditionFactory.SELECTED_GROUPS)) ) {
            UserGroup userGroup = UserGroup.valueOf(enumName);
            // ADMIN is not checked as a group; it stands for the system admin global permission
            // instead.
            if(userGroup == UserGroup.ADMIN) {
                admin = true;
                continue;
            }

            // Converts the enum to its configured group name, which is compared below with the
            // user's group names.
            groupNames.add(configurationService.getGroupName(UserGroup.valueOf(enumName)));
        }

        ApplicationUser loggedInUser = authenticationContext.getLoggedInUser();

        Issue issue = (Issue) context.get("issue");
        CustomField supervisorCf = configurationService.getCfSupervisor();
        ApplicationUser supervisorFromCf = null;

        // The value is cast to ApplicationUser, so the supervisor field must hold a single user.
        if(issue.getCustomFieldValue(supervisorCf) != null){
            supervisorFromCf = (ApplicationUser) issue.getCustomFieldValue(supervisorCf);
        }

        // Each role test is joined with its flag, so a match counts only when that criterion is
        // enabled.
        if((loggedInUser.equals(issue.getReporter()) && reporter)
                || (loggedInUser.equals(supervisorFromCf) && supervisor)
                || (loggedInUser.equals(issue.getCreator()) && creator)
                || (loggedInUser.equals(issue.getAssignee()) && assignee)
                || (globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, loggedInUser) && admin)
                || !Collections.disjoint(groupManager.getGroupNamesForUser(loggedInUser), groupNames)){

            return true;
        }

        return false;
    }

    /**
     * Returns a list of parameters given in a string consisting of [param1, param2] pattern
     * @param table String representation of a list of parameters.
     * @return List of parameters.
     */
    private List<String> handleStringTable(String table) {
        // Parses the same stored "[A, B]" form as MultiuserConditionFactory; both must accept the
        // same format. For example, "[USERS, ADMIN]" becomes ["USERS", "ADMIN"].
        List<String> stringList = new LinkedList<>();
        table = table.replace("[", "").replace("]", "");
        String[] splitted = table.split(",");

        for (String s : splitted) {
            if (!s.isEmpty()) {
                stringList.add(s.trim());
            }
        }
        return stringList;
    }
}
