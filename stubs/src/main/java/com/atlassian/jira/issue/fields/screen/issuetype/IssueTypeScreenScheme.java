// Stand-in for the host (Jira): an issue type screen scheme: the screen scheme of each issue type.
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;

public interface IssueTypeScreenScheme {
    Long getId();

    String getName();

    void setName(String name);

    void setDescription(String description);

    void store();

    void addEntity(IssueTypeScreenSchemeEntity entity);

    /** The screen scheme of the issue type, or else that of the issue types without their own; null when neither is set. */
    FieldScreenScheme getEffectiveFieldScreenScheme(IssueType issueType);
}
