/*
 * Routes the configure button: the default command redirects to the initial project setup page
 * until the configuration service reports setup done, and to the configuration page after that,
 * while the execute command always redirects to the configuration page.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.web.action.JiraWebActionSupport;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

public class ConfigureButtonAction extends JiraWebActionSupport
{
	private final ConfigurationService configurationService;

	public ConfigureButtonAction(ConfigurationService configurationService)
	{
		this.configurationService = configurationService;
	}

	@Override
	public String doDefault() throws Exception
	{
		if (!configurationService.isConfigurationDone())
		{
			return getRedirect("/secure/initProject!default.jspa");
		}
		return getRedirect("/secure/configureVacationManager.jspa");
	}

	@Override
	public String doExecute() throws Exception
	{
		return getRedirect("/secure/configureVacationManager.jspa");
	}
}
