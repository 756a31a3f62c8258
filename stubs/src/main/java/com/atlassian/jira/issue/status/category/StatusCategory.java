// Stand-in for the host (Jira): a status category (To Do, In Progress, Done, or none).
package com.atlassian.jira.issue.status.category;

public interface StatusCategory {
    Long getId();

    String getName();
}
