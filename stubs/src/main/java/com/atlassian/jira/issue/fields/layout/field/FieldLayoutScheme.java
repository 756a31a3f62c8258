// Stand-in for the host (Jira): a field layout scheme: a field layout per issue type, created with the entry for the issue types without their own (null).
package com.atlassian.jira.issue.fields.layout.field;

import java.util.HashMap;
import java.util.Map;

public class FieldLayoutScheme implements FieldConfigurationScheme {
    private final Map<String, FieldLayoutSchemeEntity> entities = new HashMap<>();
    private final Long id;
    private final String name;
    private final String description;

    public FieldLayoutScheme(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
        entities.put(null, new FieldLayoutSchemeEntity());
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The entry of the issue type (null: of the issue types without their own); null when there is none. */
    public FieldLayoutSchemeEntity getEntity(String issueTypeId) {
        return entities.get(issueTypeId);
    }
}
