// Stand-in for the host (Jira): the fields by id: Jira's own orderable fields, then the custom fields.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.CustomFieldManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Knows only fifteen system fields, each a record with just an id, unlike Jira, whose system
 * fields are full objects and include more.
 */
@Component
public class FieldManager {
    private final Map<String, ConfigurableField> systemFields = new LinkedHashMap<>();
    private final CustomFieldManager customFieldManager;

    public FieldManager(CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
        for (String id : List.of("summary", "issuetype", "security", "reporter", "assignee", "priority", "description",
                "duedate", "components", "fixVersions", "versions", "environment", "labels", "attachment", "timetracking")) {
            systemFields.put(id, new SystemField(id));
        }
    }

    public ConfigurableField getConfigurableField(String id) {
        return systemFields.containsKey(id) ? systemFields.get(id) : customFieldManager.getCustomFieldObject(id);
    }

    public OrderableField getOrderableField(String id) {
        return getConfigurableField(id);
    }

    /** Every orderable field: Jira's own, then the custom fields. */
    public List<OrderableField> getOrderableFields() {
        List<OrderableField> fields = new ArrayList<>(systemFields.values());
        fields.addAll(customFieldManager.getCustomFieldObjects());
        return fields;
    }

    private record SystemField(String id) implements ConfigurableField {
        public String getId() {
            return id;
        }
    }
}
