// Stand-in for the host (Jira): assigns issue security schemes to projects.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class IssueSecuritySchemeService {
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;
    private final ProjectManager projectManager;

    public IssueSecuritySchemeService(IssueSecuritySchemeManager issueSecuritySchemeManager, ProjectManager projectManager) {
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.projectManager = projectManager;
    }

    /** The old-to-new level map would move the issues' levels; issues carry no security level here. */
    public void assignSchemeToProject(ApplicationUser user, Long projectId, Long schemeId, Map<Long, Long> oldToNewLevelIds) {
        issueSecuritySchemeManager.addSchemeToProject(projectManager.getProjectObj(projectId),
                issueSecuritySchemeManager.getSchemeObject(schemeId));
    }
}
