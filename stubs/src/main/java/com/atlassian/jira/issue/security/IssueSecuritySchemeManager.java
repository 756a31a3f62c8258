// Stand-in for the host (Jira): the issue security schemes (their levels' members are the entities), assigned to projects.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.scheme.AbstractSchemeManager;

import org.springframework.stereotype.Component;

@Component
public class IssueSecuritySchemeManager extends AbstractSchemeManager {
    public IssueSecuritySchemeManager() {
        super("IssueSecurityScheme");
    }
}
