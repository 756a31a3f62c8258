// Stand-in for the host (Jira): a context of a field config scheme: one project, or global (no project).
package com.atlassian.jira.issue.context;

import com.atlassian.jira.project.Project;

public class JiraContextNode {
    private final Project project;

    public JiraContextNode(Project project) {
        this.project = project;
    }

    /** The context's project; null for the global context. */
    public Project getProjectObject() {
        return project;
    }
}
