// Stand-in for the host (Jira): a project: id, key, name, description, lead; its issue types are those of its issue type scheme.
package com.atlassian.jira.project;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * Jira's Project is an interface; this stub is a class with fixed fields.
 */
public class Project {
    private final Long id;
    private final String key;
    private final String name;
    private final String description;
    private final ApplicationUser lead;

    public Project(Long id, String key, String name, String description, ApplicationUser lead) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.lead = lead;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ApplicationUser getLead() {
        return lead;
    }

    public Collection<IssueType> getIssueTypes() {
        return ComponentAccessor.getIssueTypeSchemeManager().getIssueTypesForProject(this);
    }
}
