// Stand-in for the host (Jira): a tab of a screen: its name and the ids of its fields, in order.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.List;

public class FieldScreenTab {
    private final String name;
    private final List<String> fieldIds = new ArrayList<>();

    public FieldScreenTab(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addFieldScreenLayoutItem(String fieldId) {
        fieldIds.add(fieldId);
    }

    public List<String> getFieldIds() {
        return fieldIds;
    }
}
