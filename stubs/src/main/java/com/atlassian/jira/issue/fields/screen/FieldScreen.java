// Stand-in for the host (Jira): a screen: named tabs of fields.
package com.atlassian.jira.issue.fields.screen;

import java.util.List;

public interface FieldScreen {
    Long getId();

    String getName();

    void setName(String name);

    void setDescription(String description);

    void store();

    FieldScreenTab addTab(String name);

    List<FieldScreenTab> getTabs();
}
