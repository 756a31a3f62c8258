// Stand-in for the host (Jira): a screen scheme: the screen for each issue operation.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

public interface FieldScreenScheme {
    Long getId();

    String getName();

    void setName(String name);

    void setDescription(String description);

    void store();

    void addFieldScreenSchemeItem(FieldScreenSchemeItem item);

    /** The screen mapped to the operation; null when none is. */
    FieldScreen getFieldScreen(ScreenableIssueOperation issueOperation);
}
