// Stand-in for the host (Jira): the field config schemes (issue type schemes and custom field contexts), by id.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class FieldConfigSchemeManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, FieldConfigScheme> schemes = new ConcurrentSkipListMap<>();

    public FieldConfigScheme getFieldConfigScheme(Long id) {
        return id == null ? null : schemes.get(id);
    }

    /** The scheme with these contexts instead of its former ones, stored under its id. */
    public FieldConfigScheme updateFieldConfigScheme(FieldConfigScheme scheme, List<JiraContextNode> contexts, ConfigurableField field) {
        FieldConfigScheme updated = new FieldConfigScheme(scheme.getId(), scheme.getName(), contexts, scheme.getOneAndOnlyConfig());
        schemes.put(updated.getId(), updated);
        return updated;
    }

    /** Stores a new scheme with a new configuration. */
    public FieldConfigScheme createFieldConfigScheme(String name, List<JiraContextNode> contexts) {
        FieldConfigScheme scheme = new FieldConfigScheme(ids.getAndIncrement(), name, contexts, new FieldConfig());
        schemes.put(scheme.getId(), scheme);
        return scheme;
    }
}
