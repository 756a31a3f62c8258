// Stand-in for the host (Jira): creates security levels: a level needs an existing scheme and a name unused in it.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import org.springframework.stereotype.Component;

@Component
public class IssueSecurityLevelService {
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;
    private final IssueSecurityLevelManager issueSecurityLevelManager;

    public IssueSecurityLevelService(IssueSecuritySchemeManager issueSecuritySchemeManager,
            IssueSecurityLevelManager issueSecurityLevelManager) {
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.issueSecurityLevelManager = issueSecurityLevelManager;
    }

    /**
     * The user is ignored: unlike Jira, which lets only an administrator create a security level,
     * this stub checks no permission, only that the scheme exists and that the name is non-blank
     * and unused in that scheme.
     */
    public CreateValidationResult validateCreate(ApplicationUser user, Long schemeId, String name, String description) {
        ErrorCollection errors = new ErrorCollection();
        if (issueSecuritySchemeManager.getSchemeObject(schemeId) == null) {
            errors.addErrorMessage("There is no issue security scheme with the id " + schemeId + ".");
        }
        if (name == null || name.isBlank() || issueSecurityLevelManager.getSecurityLevelByNameAndSchema(name, schemeId) != null) {
            errors.addError("name", "The scheme needs a level name that none of its levels has.");
        }
        return new CreateValidationResult(errors, schemeId, name, description);
    }

    public ServiceOutcome<IssueSecurityLevel> create(ApplicationUser user, CreateValidationResult result) {
        return new ServiceOutcome<>(result.errors, result.isValid()
                ? issueSecurityLevelManager.createIssueSecurityLevel(result.schemeId, result.name, result.description) : null);
    }

    public static class CreateValidationResult {
        private final ErrorCollection errors;
        private final Long schemeId;
        private final String name;
        private final String description;

        private CreateValidationResult(ErrorCollection errors, Long schemeId, String name, String description) {
            this.errors = errors;
            this.schemeId = schemeId;
            this.name = name;
            this.description = description;
        }

        public boolean isValid() {
            return !errors.hasAnyErrors();
        }
    }
}
