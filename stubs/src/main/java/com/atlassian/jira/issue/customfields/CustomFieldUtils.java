// Stand-in for the host (Jira): builds the contexts of a field config scheme.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.project.ProjectManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class CustomFieldUtils {
    /** The global context alone, or one context for each project id. */
    public static List<JiraContextNode> buildJiraIssueContexts(boolean global, Long[] projectIds, ProjectManager projectManager) {
        return global ? List.of(new JiraContextNode(null)) : Arrays.stream(projectIds)
                .map(id -> new JiraContextNode(projectManager.getProjectObj(id))).collect(Collectors.toList());
    }
}
