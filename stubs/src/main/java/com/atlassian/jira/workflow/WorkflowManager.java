// Stand-in for the host (Jira): the workflows, by name.
package com.atlassian.jira.workflow;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class WorkflowManager {
    /**
     * Starts empty, without Jira's built-in workflow named jira.
     */
    private final Map<String, JiraWorkflow> workflows = new ConcurrentHashMap<>();

    public void createWorkflow(ApplicationUser user, JiraWorkflow workflow) {
        if (workflows.putIfAbsent(workflow.getName(), workflow) != null) {
            throw new WorkflowException("A workflow with the name '" + workflow.getName() + "' already exists.");
        }
    }

    public JiraWorkflow getWorkflow(String name) {
        return name == null ? null : workflows.get(name);
    }
}
