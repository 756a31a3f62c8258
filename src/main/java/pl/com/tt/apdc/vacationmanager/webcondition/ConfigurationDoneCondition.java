/*
 * Web condition that shows its fragment only once ConfigurationService reports the plugin
 * configuration as done; the user and request are ignored, so every viewer, anonymous ones
 * included, gets the same answer.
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
public class ConfigurationDoneCondition extends AbstractWebCondition {

    private final ConfigurationService configurationService;

    @Autowired
    public ConfigurationDoneCondition(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser applicationUser, JiraHelper jiraHelper) {
        // Delegates entirely to the service, so the fragment appears as soon as the service
        // reports completion; nothing is cached here.
        return configurationService.isConfigurationDone();
    }
}
