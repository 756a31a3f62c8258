package pl.com.tt.apdc.vacationmanager.workflow.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;

/**
 * Changes a vacation request made by the workflow: its automatic summary, its calculated vacation
 * days, and its deletion.
 */
public interface WorkflowService {

    void updateSummary(MutableIssue issue);

    void updateCalculatedVacationDays(Issue issue);

    void deleteIssue(Issue issue);
}
