package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.workflow.service.WorkflowService;

/**
 * Workflow post-function that fills in the request's calculated vacation days and then refreshes
 * the issue summary, the latter only while automatic summary is switched on in the plugin
 * configuration.
 */
@Component
public class PostSummaryFieldSetter extends AbstractJiraFunctionProvider {
	private final ConfigurationService configurationService;
	private final WorkflowService workflowService;

	@Autowired
	public PostSummaryFieldSetter(ConfigurationService configurationService,
								  WorkflowService workflowService) {
		this.configurationService = configurationService;
		this.workflowService = workflowService;
	}

	@Override
	public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		workflowService.updateCalculatedVacationDays(getIssue(transientVars));
		// When the setting is off, the summary is left untouched and no error is raised.
		if (configurationService.isAutomaticSummary()) {
			MutableIssue issue = getIssue(transientVars);
			workflowService.updateSummary(issue);
		}
	}
}
