// Stand-in for the host (Jira): a field's entry in a field layout: hidden or shown, required or optional.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

public class FieldLayoutItem {
    private final OrderableField orderableField;
    boolean hidden;
    boolean required;

    public FieldLayoutItem(OrderableField orderableField, boolean hidden, boolean required) {
        this.orderableField = orderableField;
        this.hidden = hidden;
        this.required = required;
    }

    public OrderableField getOrderableField() {
        return orderableField;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRequired() {
        return required;
    }
}
