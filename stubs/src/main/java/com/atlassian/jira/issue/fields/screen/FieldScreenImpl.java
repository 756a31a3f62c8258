// Stand-in for the host (Jira): a screen; the first store() gives it its id.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * store() only gives a new screen its id; later calls do nothing, unlike Jira, which saves
 * changes.
 */
public class FieldScreenImpl implements FieldScreen {
    private final FieldScreenManager fieldScreenManager;
    private final List<FieldScreenTab> tabs = new ArrayList<>();
    private Long id;
    private String name;
    private String description;

    public FieldScreenImpl(FieldScreenManager fieldScreenManager) {
        this.fieldScreenManager = fieldScreenManager;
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
            id = fieldScreenManager.createFieldScreen(this);
        }
    }

    public FieldScreenTab addTab(String name) {
        FieldScreenTab tab = new FieldScreenTab(name);
        tabs.add(tab);
        return tab;
    }

    public List<FieldScreenTab> getTabs() {
        return tabs;
    }
}
