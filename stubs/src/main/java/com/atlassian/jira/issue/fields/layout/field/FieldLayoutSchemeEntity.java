// Stand-in for the host (Jira): the field layout a field layout scheme uses for one issue type (or for the others).
package com.atlassian.jira.issue.fields.layout.field;

public class FieldLayoutSchemeEntity {
    private Long fieldLayoutId;

    /** The layout's id; null for the default layout. */
    public Long getFieldLayoutId() {
        return fieldLayoutId;
    }

    public void setFieldLayoutId(Long fieldLayoutId) {
        this.fieldLayoutId = fieldLayoutId;
    }

    /** The entity is held by its scheme, which keeps the change already. */
    public void store() {
    }
}
