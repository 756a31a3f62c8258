// Stand-in for the host (Jira): a custom field: id, name, type, its context schemes, and its value on each issue (by issue id).
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.util.IssueChangeHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomField implements ConfigurableField {
    private final Long id;
    private final String name;
    private final String description;
    private final CustomFieldType customFieldType;
    private final List<FieldConfigScheme> configurationSchemes;
    private final Map<Long, Object> values = new ConcurrentHashMap<>();

    public CustomField(Long id, String name, String description, CustomFieldType customFieldType,
            List<FieldConfigScheme> configurationSchemes) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.customFieldType = customFieldType;
        this.configurationSchemes = configurationSchemes;
    }

    public String getId() {
        return "customfield_" + id;
    }

    public Long getIdAsLong() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFieldName() {
        return name;
    }

    public CustomFieldType getCustomFieldType() {
        return customFieldType;
    }

    public List<FieldConfigScheme> getConfigurationSchemes() {
        return configurationSchemes;
    }

    /** The value on the issue; null when unset or when the issue is not stored yet. */
    public Object getValue(Issue issue) {
        return issue.getId() == null ? null : values.get(issue.getId());
    }

    /** Sets the value on a stored issue; null clears it. */
    public void setValue(Issue issue, Object value) {
        if (value == null) {
            values.remove(issue.getId());
        } else {
            values.put(issue.getId(), value);
        }
    }

    public void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder) {
        setValue(issue, modifiedValue.getNewValue());
    }
}
