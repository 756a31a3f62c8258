/*
 * Web condition that shows a fragment only to logged-in users, and only when the configuration
 * lets HR manage the group type named in the descriptor's groupType parameter. init parses that
 * parameter into a UserGroup once, and shouldDisplay compares it with the matching configuration
 * flag on each check.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Map;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class HrManageCondition extends AbstractWebCondition {

    private final ConfigurationService configurationService;
    private UserGroup groupType;

    @Autowired
    public HrManageCondition(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        String groupTypeString = params.get("groupType");
        try {
            // A missing parameter makes valueOf throw NullPointerException and an unknown name
            // makes it throw IllegalArgumentException; both are reported as PluginParseException.
            groupType = UserGroup.valueOf(groupTypeString);
        } catch (Exception ex) {
            throw new PluginParseException("You must specify a valid groupType");
        }
        super.init(params);
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser applicationUser, JiraHelper jiraHelper) {
        if(applicationUser == null) {
            return false;
        }
        // Only USERS and SUPERVISORS are mapped to configuration flags, so any other group type,
        // such as ADMIN, always yields false.
        if(groupType == UserGroup.USERS && configurationService.getCanHrManageUsers()) {
            return true;
        } else if(groupType == UserGroup.SUPERVISORS && configurationService.getCanHrManageSupervisors()) {
            return true;
        }
        return false;
    }
}
