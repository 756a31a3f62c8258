// Stand-in for the host (Jira): a field layout whose items can be hidden, shown, made required or optional.
package com.atlassian.jira.issue.fields.layout.field;

public interface EditableFieldLayout extends FieldLayout {
    void hide(FieldLayoutItem item);

    void show(FieldLayoutItem item);

    void makeRequired(FieldLayoutItem item);

    void makeOptional(FieldLayoutItem item);
}
