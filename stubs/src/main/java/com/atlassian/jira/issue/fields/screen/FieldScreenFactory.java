// Stand-in for the host (Jira): makes the parts of screen schemes.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;

import org.springframework.stereotype.Component;

@Component
public class FieldScreenFactory {
    public IssueTypeScreenSchemeEntity createIssueTypeScreenSchemeEntity() {
        return new IssueTypeScreenSchemeEntity();
    }
}
