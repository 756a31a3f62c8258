// Stand-in for the host (Jira): an editable field layout; the field layout manager gives it its id when it is first stored.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

import java.util.List;
import java.util.stream.Collectors;

import org.ofbiz.core.entity.GenericValue;

public class EditableFieldLayoutImpl implements EditableFieldLayout {
    private final List<FieldLayoutItem> items;
    Long id;
    private String name;
    private String description;

    /** A new layout with copies of the items; the stand-in has no row to read, so the first argument is not used. */
    public EditableFieldLayoutImpl(GenericValue fieldLayout, List<FieldLayoutItem> items) {
        this.items = items.stream().map(i -> new FieldLayoutItem(i.getOrderableField(), i.isHidden(), i.isRequired()))
                .collect(Collectors.toList());
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<FieldLayoutItem> getFieldLayoutItems() {
        return items;
    }

    public FieldLayoutItem getFieldLayoutItem(OrderableField field) {
        return getFieldLayoutItem(field.getId());
    }

    public FieldLayoutItem getFieldLayoutItem(String fieldId) {
        return items.stream().filter(i -> i.getOrderableField().getId().equals(fieldId)).findFirst().orElse(null);
    }

    public void hide(FieldLayoutItem item) {
        own(item).hidden = true;
    }

    public void show(FieldLayoutItem item) {
        own(item).hidden = false;
    }

    public void makeRequired(FieldLayoutItem item) {
        own(item).required = true;
    }

    public void makeOptional(FieldLayoutItem item) {
        own(item).required = false;
    }

    /** The item, if it is one of this layout's; otherwise the layout rejects it. */
    private FieldLayoutItem own(FieldLayoutItem item) {
        if (!items.contains(item)) {
            throw new IllegalArgumentException("The field layout '" + name + "' has no such item.");
        }
        return item;
    }
}
