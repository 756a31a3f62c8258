// Stand-in for the host (Jira): a field config scheme (an issue type scheme, or a custom field's context): its contexts and its one configuration.
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class FieldConfigScheme {
    private final Long id;
    private final String name;
    private final List<JiraContextNode> contexts;
    private final FieldConfig config;

    public FieldConfigScheme(Long id, String name, List<JiraContextNode> contexts, FieldConfig config) {
        this.id = id;
        this.name = name;
        this.contexts = new ArrayList<>(contexts);
        this.config = config;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<JiraContextNode> getContexts() {
        return contexts;
    }

    /** The projects of its project contexts. */
    public List<Project> getAssociatedProjectObjects() {
        return contexts.stream().map(JiraContextNode::getProjectObject).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public FieldConfig getOneAndOnlyConfig() {
        return config;
    }
}
