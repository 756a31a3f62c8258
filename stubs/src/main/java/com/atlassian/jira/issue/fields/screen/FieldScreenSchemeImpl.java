// Stand-in for the host (Jira): a screen scheme; the first store() gives it its id.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * store() only gives a new scheme its id and later calls do nothing, unlike Jira, which saves
 * changes.
 */
public class FieldScreenSchemeImpl implements FieldScreenScheme {
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final List<FieldScreenSchemeItem> items = new ArrayList<>();
    private Long id;
    private String name;
    private String description;

    public FieldScreenSchemeImpl(FieldScreenSchemeManager fieldScreenSchemeManager) {
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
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

    public void store() {
        if (id == null) {
            id = fieldScreenSchemeManager.createFieldScreenScheme(this);
        }
    }

    public void addFieldScreenSchemeItem(FieldScreenSchemeItem item) {
        items.add(item);
    }

    public FieldScreen getFieldScreen(ScreenableIssueOperation issueOperation) {
        return items.stream().filter(i -> i.getIssueOperation() == issueOperation).map(FieldScreenSchemeItem::getFieldScreen)
                .findFirst().orElse(null);
    }
}
