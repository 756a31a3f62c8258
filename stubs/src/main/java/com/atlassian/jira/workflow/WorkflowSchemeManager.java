// Stand-in for the host (Jira): the workflow schemes, with the workflow of each issue type, assigned to projects.
package com.atlassian.jira.workflow;

import com.atlassian.jira.scheme.AbstractSchemeManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.springframework.stereotype.Component;

@Component
public class WorkflowSchemeManager extends AbstractSchemeManager {
    private final Map<Long, AssignableWorkflowScheme> workflowSchemes = new LinkedHashMap<>();

    public WorkflowSchemeManager() {
        super("WorkflowScheme");
    }

    public AssignableWorkflowScheme.Builder assignableBuilder() {
        return new AssignableWorkflowScheme.Builder();
    }

    /** Stores the scheme under a new id. */
    public AssignableWorkflowScheme createScheme(AssignableWorkflowScheme scheme) {
        Long id = createSchemeObject(scheme.getName(), scheme.getDescription()).getId();
        AssignableWorkflowScheme stored = new AssignableWorkflowScheme(id, scheme.getName(), scheme.getDescription(), scheme.getMappings());
        workflowSchemes.put(id, stored);
        return stored;
    }

    public AssignableWorkflowScheme getWorkflowSchemeObj(String name) {
        return workflowSchemes.values().stream().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
    }

    public void addWorkflowToScheme(GenericValue scheme, String workflowName, String issueTypeId) throws GenericEntityException {
        // Edits the stored scheme's mappings in place, whereas Jira's workflow schemes are
        // immutable and change through a builder.
        workflowSchemes.get(schemeId(scheme)).getMappings().put(issueTypeId, workflowName);
    }
}
