/*
 * Web condition that shows a fragment only while the current request path lies inside the
 * configured project's pages, and never before configuration is done.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class ViewingProjectCondition extends AbstractWebCondition {

    private final ConfigurationService configurationService;

    @Autowired
    public ViewingProjectCondition(ConfigurationService configurationService){
        this.configurationService = configurationService;
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser applicationUser, JiraHelper jiraHelper) {
        // Checked first so the project key is read only after configuration is complete.
        if (!configurationService.isConfigurationDone()) {
            return false;
        }

        String projectKey = configurationService.getProjectKey();
        // The trailing slash stops key ABC from matching /projects/ABCD/; for example
        // /jira/projects/ABC/summary matches, but a bare /projects/ABC does not.
        String testString = "/projects/" + projectKey + "/";
        String uri = jiraHelper.getRequest().getRequestURI();

        return uri.contains(testString);
    }
}
