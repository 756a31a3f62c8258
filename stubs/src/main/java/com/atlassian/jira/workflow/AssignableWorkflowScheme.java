// Stand-in for the host (Jira): a workflow scheme: the workflow each issue type uses, the null issue type's being the default.
package com.atlassian.jira.workflow;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssignableWorkflowScheme {
    private final Long id;
    private final String name;
    private final String description;
    private final Map<String, String> mappings;

    AssignableWorkflowScheme(Long id, String name, String description, Map<String, String> mappings) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.mappings = new LinkedHashMap<>(mappings);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Workflow names by issue type id; the null key holds the default workflow. */
    public Map<String, String> getMappings() {
        return mappings;
    }

    public static class Builder {
        private final Map<String, String> mappings = new LinkedHashMap<>();
        private String name;
        private String description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setDefaultWorkflow(String workflowName) {
            mappings.put(null, workflowName);
            return this;
        }

        public AssignableWorkflowScheme build() {
            return new AssignableWorkflowScheme(null, name, description, mappings);
        }
    }
}
