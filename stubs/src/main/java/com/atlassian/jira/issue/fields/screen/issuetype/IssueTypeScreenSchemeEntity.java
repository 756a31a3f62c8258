// Stand-in for the host (Jira): an entry of an issue type screen scheme: an issue type (null: the others) and its screen scheme.
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;

public class IssueTypeScreenSchemeEntity {
    private String issueTypeId;
    private FieldScreenScheme fieldScreenScheme;

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public void setIssueTypeId(String issueTypeId) {
        this.issueTypeId = issueTypeId;
    }

    public FieldScreenScheme getFieldScreenScheme() {
        return fieldScreenScheme;
    }

    public void setFieldScreenScheme(FieldScreenScheme fieldScreenScheme) {
        this.fieldScreenScheme = fieldScreenScheme;
    }
}
