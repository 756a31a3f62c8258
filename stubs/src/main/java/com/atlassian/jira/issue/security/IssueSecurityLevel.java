// Stand-in for the host (Jira): a security level of an issue security scheme.
package com.atlassian.jira.issue.security;

/**
 * Stored, but unlike Jira's IssueSecurityLevel, this stub has no getDescription.
 */
public class IssueSecurityLevel {
    private final Long id;
    private final Long schemeId;
    private final String name;
    private final String description;

    public IssueSecurityLevel(Long id, Long schemeId, String name, String description) {
        this.id = id;
        this.schemeId = schemeId;
        this.name = name;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
