// Stand-in for the host (Jira): checks a new project's data: a key of 2 to 10 capitals and digits starting with a letter, both name and key unused, a lead and a type.
package com.atlassian.jira.bc.project;

import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import org.springframework.stereotype.Component;

@Component
public class ProjectService {
    private final ProjectManager projectManager;

    public ProjectService(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    public CreateProjectValidationResult validateCreateProject(ApplicationUser user, ProjectCreationData data) {
        ErrorCollection errors = new ErrorCollection();
        // Only a missing user is reported here; Jira also requires the user to hold the global
        // administer permission to create a project.
        if (user == null) {
            errors.addErrorMessage("You must be logged in to create a project.");
        }
        if (data.getName() == null || data.getName().isBlank()) {
            errors.addError("projectName", "You must specify a valid project name.");
        } else if (projectManager.getProjectObjByName(data.getName()) != null) {
            errors.addError("projectName", "A project with that name already exists.");
        }
        // The key rule is fixed here, while Jira reads the key pattern and maximum key length from
        // its application settings.
        if (data.getKey() == null || !data.getKey().matches("[A-Z][A-Z0-9]{1,9}")) {
            errors.addError("projectKey", "You must specify a valid project key.");
        } else if (projectManager.getProjectByCurrentKey(data.getKey()) != null) {
            errors.addError("projectKey", "Project '" + data.getKey() + "' uses this project key.");
        }
        if (data.getLead() == null) {
            errors.addError("projectLead", "You must specify a valid project lead.");
        }
        if (data.getProjectTypeKey() == null) {
            errors.addError("projectType", "You must specify a valid project type.");
        }
        return new CreateProjectValidationResult(errors);
    }

    public static class CreateProjectValidationResult {
        private final ErrorCollection errorCollection;

        public CreateProjectValidationResult(ErrorCollection errorCollection) {
            this.errorCollection = errorCollection;
        }

        public boolean isValid() {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection() {
            return errorCollection;
        }
    }
}
