// Stand-in for the host (Jira): issue operations with their validation: deleting an issue.
package com.atlassian.jira.bc.issue;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import org.springframework.stereotype.Component;

@Component
public class IssueService {
    private final IssueManager issueManager;

    public IssueService(IssueManager issueManager) {
        this.issueManager = issueManager;
    }

    /**
     * The user is ignored, so no delete permission is checked here; Jira reports an error when the
     * user may not delete the issue.
     */
    public DeleteValidationResult validateDelete(ApplicationUser user, Long issueId) {
        ErrorCollection errors = new ErrorCollection();
        MutableIssue issue = issueManager.getIssueObject(issueId);
        if (issue == null) {
            errors.addErrorMessage("The issue no longer exists.");
        }
        return new DeleteValidationResult(errors, issue);
    }

    public ErrorCollection delete(ApplicationUser user, DeleteValidationResult result) {
        ErrorCollection errors = new ErrorCollection();
        try {
            issueManager.deleteIssueNoEvent(result.issue);
        } catch (RemoveException e) {
            errors.addErrorMessage(e.getMessage());
        }
        return errors;
    }

    public static class DeleteValidationResult {
        private final ErrorCollection errors;
        private final MutableIssue issue;

        DeleteValidationResult(ErrorCollection errors, MutableIssue issue) {
            this.errors = errors;
            this.issue = issue;
        }

        public boolean isValid() {
            return !errors.hasAnyErrors();
        }
    }
}
