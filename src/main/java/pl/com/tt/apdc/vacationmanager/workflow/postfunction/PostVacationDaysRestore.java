/*
 * Gives back the vacation days recorded on a request when a transition runs. The count comes from
 * the configured used-days custom field and is passed with the issue to
 * UserVacationService.cancelVacation. A false result aborts the transition with a
 * WorkflowException.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;

public class PostVacationDaysRestore extends AbstractJiraFunctionProvider {
	private final ConfigurationService configurationService;
	private final UserVacationService userVacationService;

	@Autowired
	public PostVacationDaysRestore(ConfigurationService configurationService,
								   UserVacationService userVacationService) {
		this.configurationService = configurationService;
		this.userVacationService = userVacationService;
	}

	@Override
	public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		MutableIssue issue = getIssue(transientVars);
		// The reporter is used only to name the user in the error message.
		ApplicationUser user = issue.getReporter();
		// The used-days field must hold a value when this runs. The Double is truncated toward
		// zero, so 2.5 restores 2 days.
		Integer daysToRestore = ((Double) configurationService.getCfUsedVacationDays().getValue(issue)).intValue();
		if (!userVacationService.cancelVacation(issue, daysToRestore)) {
			throw new WorkflowException("Cannot restore days for user " + user);
		}
	}
}
