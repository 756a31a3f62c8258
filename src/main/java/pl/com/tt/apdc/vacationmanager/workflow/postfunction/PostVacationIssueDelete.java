/*
 * Deletes the transitioned issue shortly after the transition, on a background thread, without
 * sending an issue event. execute returns at once, so the transition finishes before any deletion
 * happens. A failed deletion is only logged and is never reported back to the workflow.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PostVacationIssueDelete extends AbstractJiraFunctionProvider {
    private final Logger logger = LoggerFactory.getLogger(PostVacationIssueDelete.class);
    private final IssueManager issueManager;

    @Autowired
    public PostVacationIssueDelete(@ComponentImport IssueManager issueManager) {
        this.issueManager = issueManager;
    }

    // The issue is deleted on a separate thread: up to five attempts, 500 ms apart,
    // each deleting the issue only if its stored status is still the one seen here.
    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        Issue issue = getIssue(transientVars);
        // Captured now so the background thread can compare it with the stored status later.
        Status status = issue.getStatus();

        new Thread() {
            public void run() {
                for (int i = 0; i < 5; ++i) {
                    try {
                        // An interrupt only cuts the wait short and is logged; the attempt still
                        // goes ahead.
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        logger.info("Cannot sleep deletion thread: " + ie);
                    }
                    try {
                        // Reloads the issue on each attempt, so the check sees the stored status
                        // rather than the in-memory copy. On a mismatch the loop waits and tries
                        // again.
                        if (issueManager.getIssueObject(issue.getId()).getStatus().equals(status)) {
                            issueManager.deleteIssueNoEvent(issue);
                            // Returning here skips the final failure log.
                            return;
                        }
                    } catch (RemoveException re) {
                        // A failed removal is logged, and the loop moves on to the next attempt.
                        logger.error("Cannot delete issue '" + issue + "': " + re);
                    }
                }
                // Reached only after all five attempts end without a deletion.
                logger.error("Issue '" + issue + "' deletion failed.");
            }
        }.start();
    }
}
