// Stand-in for the host (Jira): the custom fields, by id; it knows a type or searcher for every key it is asked for.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.ofbiz.core.entity.GenericEntityException;
import org.springframework.stereotype.Component;

@Component
public class CustomFieldManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, CustomField> customFields = new ConcurrentSkipListMap<>();
    private final Map<String, CustomFieldType> types = new ConcurrentHashMap<>();
    private final Map<String, CustomFieldSearcher> searchers = new ConcurrentHashMap<>();
    private final FieldConfigSchemeManager fieldConfigSchemeManager;

    public CustomFieldManager(FieldConfigSchemeManager fieldConfigSchemeManager) {
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
    }

    /** The field with this id ("customfield_10000"). */
    public CustomField getCustomFieldObject(String id) {
        return customFields.values().stream().filter(f -> f.getId().equals(id)).findFirst().orElse(null);
    }

    public CustomField getCustomFieldObject(Long id) {
        return id == null ? null : customFields.get(id);
    }

    public List<CustomField> getCustomFieldObjects() {
        return new ArrayList<>(customFields.values());
    }

    /** The fields with a global context or one of the project; contexts here cover every issue type. */
    public List<CustomField> getCustomFieldObjects(Long projectId, String issueTypeId) {
        return customFields.values().stream().filter(f -> f.getConfigurationSchemes().stream()
                .flatMap(s -> s.getContexts().stream())
                .anyMatch(c -> c.getProjectObject() == null || c.getProjectObject().getId().equals(projectId)))
                .collect(Collectors.toList());
    }

    public CustomField getCustomFieldObjectByName(String name) {
        return customFields.values().stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * A type is made for any key, so a misspelt key is never caught here; Jira gives null for a
     * key that no installed module provides, and the same holds for searchers below.
     */
    public CustomFieldType getCustomFieldType(String key) {
        return key == null ? null : types.computeIfAbsent(key, CustomFieldType::new);
    }

    public CustomFieldSearcher getCustomFieldSearcher(String key) {
        return key == null ? null : searchers.computeIfAbsent(key, CustomFieldSearcher::new);
    }

    /** A new field with one context scheme over the given contexts; its contexts cover every issue type. */
    public CustomField createCustomField(String name, String description, CustomFieldType type, CustomFieldSearcher searcher,
            List<JiraContextNode> contexts, List<IssueType> issueTypes) throws GenericEntityException {
        FieldConfigScheme scheme = fieldConfigSchemeManager.createFieldConfigScheme("Default Configuration Scheme for " + name, contexts);
        CustomField field = new CustomField(ids.getAndIncrement(), name, description, type, List.of(scheme));
        customFields.put(field.getIdAsLong(), field);
        return field;
    }
}
