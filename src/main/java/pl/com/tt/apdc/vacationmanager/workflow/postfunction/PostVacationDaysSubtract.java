/*
 * Books vacation days against the reporter of a request when a transition runs. It finds the
 * vacation kind mapped to the issue type and reads the configured start and end date fields. It
 * then passes user, issue, kind and both dates to UserVacationService.useDays. A missing kind or a
 * false result from useDays aborts the transition with a WorkflowException.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;

public class PostVacationDaysSubtract extends AbstractJiraFunctionProvider {
	private final ConfigurationService configurationService;
	private final UserVacationService userVacationService;
	private final VacationKindService vacationKindService;

	@Autowired
	public PostVacationDaysSubtract(ConfigurationService configurationService,
									UserVacationService userVacationService,
									VacationKindService vacationKindService) {
		this.configurationService = configurationService;
		this.userVacationService = userVacationService;
		this.vacationKindService = vacationKindService;
	}

	@Override
	public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		MutableIssue issue = getIssue(transientVars);
		ApplicationUser user = issue.getReporter();

		// The issue type decides which vacation kind is charged. This check runs before any dates
		// are read, so an unmapped type fails with a clear message.
		VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());
		if (vacationKind == null) {
			throw new WorkflowException("Cannot find Vacation Kind for selected document.");
		}

		// Both date fields must be set. Each timestamp is cut down to its local calendar date, so
		// the time of day is dropped: a start stored at 23:30 still counts as that day.
		Timestamp startTimestamp = (Timestamp) configurationService.getCfStartDate().getValue(issue);
		LocalDate startDate = startTimestamp.toLocalDateTime().toLocalDate();

		Timestamp endTimestamp = (Timestamp) configurationService.getCfEndDate().getValue(issue);
		LocalDate endDate = endTimestamp.toLocalDateTime().toLocalDate();

		// How many days the range costs is decided inside useDays; this code only passes the two
		// dates.
		if (!userVacationService.useDays(user, issue, vacationKind, startDate, endDate)) {
			throw new WorkflowException(String.format("Cannot substract days form user '%s', vacationKind: %s, startDate: %s, endDate: %s",
					user, vacationKind.getName(), startDate, endDate));
		}
	}
}
