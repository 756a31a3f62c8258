/*
 * Web condition that shows a fragment only to a logged-in user who belongs to the group type set
 * by the descriptor's groupType parameter. init turns that parameter into a UserGroup before any
 * display check, and shouldDisplay passes the user and that value to
 * VacationManagerUserPermissions.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Map;

import javax.annotation.Nullable;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

@Scanned
public class UserInGroupCondition extends AbstractWebCondition {

    private UserGroup groupType;

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        String groupTypeString = params.get("groupType");
        try {
            groupType = UserGroup.valueOf(groupTypeString);
        } catch (Exception ex) {
            throw new PluginParseException("You must specify a valid groupType");
        }
        super.init(params);
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser applicationUser, JiraHelper jiraHelper) {
        // The null check comes first, so anonymous visitors never reach the permission helper and
        // simply see nothing.
        return applicationUser != null
                && VacationManagerUserPermissions.isUserInGroup(applicationUser, groupType);
    }
}
