// Stand-in for the host (Jira): an issue as the plugin reads it.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Jira's Issue declares many more accessors; this stub offers only these few getters.
 */
public interface Issue {
    Long getId();

    String getKey();

    Project getProjectObject();

    String getSummary();

    String getIssueTypeId();

    IssueType getIssueType();

    Status getStatus();

    ApplicationUser getReporter();

    ApplicationUser getReporterUser();

    ApplicationUser getAssignee();

    ApplicationUser getAssigneeUser();

    ApplicationUser getCreator();

    Object getCustomFieldValue(CustomField customField);
}
