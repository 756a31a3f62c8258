// Stand-in for the host (Jira): an entry of a screen scheme, held by the scheme it is added to.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

public class FieldScreenSchemeItemImpl implements FieldScreenSchemeItem {
    private ScreenableIssueOperation issueOperation;
    private FieldScreen fieldScreen;

    public FieldScreenSchemeItemImpl(FieldScreenSchemeManager fieldScreenSchemeManager, FieldScreenManager fieldScreenManager) {
    }

    public ScreenableIssueOperation getIssueOperation() {
        return issueOperation;
    }

    public void setIssueOperation(ScreenableIssueOperation issueOperation) {
        this.issueOperation = issueOperation;
    }

    public FieldScreen getFieldScreen() {
        return fieldScreen;
    }

    public void setFieldScreen(FieldScreen fieldScreen) {
        this.fieldScreen = fieldScreen;
    }
}
