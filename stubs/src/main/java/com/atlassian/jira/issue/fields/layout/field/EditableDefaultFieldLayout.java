// Stand-in for the host (Jira): the default field layout, which new field layouts start from.
package com.atlassian.jira.issue.fields.layout.field;

import java.util.List;

public class EditableDefaultFieldLayout extends EditableFieldLayoutImpl {
    public EditableDefaultFieldLayout(List<FieldLayoutItem> items) {
        super(null, items);
        setName("Default Field Configuration");
    }
}
