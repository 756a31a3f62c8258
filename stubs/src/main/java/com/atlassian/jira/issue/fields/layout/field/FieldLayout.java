// Stand-in for the host (Jira): a field layout (field configuration): an item for each field.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

import java.util.List;

public interface FieldLayout {
    Long getId();

    String getName();

    List<FieldLayoutItem> getFieldLayoutItems();

    FieldLayoutItem getFieldLayoutItem(OrderableField field);

    FieldLayoutItem getFieldLayoutItem(String fieldId);
}
