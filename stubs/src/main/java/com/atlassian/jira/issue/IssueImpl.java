// Stand-in for the host (Jira): an issue held in memory; its custom field values are kept by each CustomField.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public class IssueImpl implements MutableIssue {
    private Long id;
    private String key;
    private final Project project;
    private final IssueType issueType;
    private final ApplicationUser creator;
    private String summary;
    private Status status;
    private ApplicationUser reporter;
    private ApplicationUser assignee;

    public IssueImpl(Project project, IssueType issueType, ApplicationUser creator, Status status) {
        this.project = project;
        this.issueType = issueType;
        this.creator = creator;
        this.reporter = creator;
        this.status = status;
    }

    void setId(Long id) {
        this.id = id;
        // The number comes from the global id, so numbering is shared by all projects. Ids 10000
        // and 10001 in projects A and B give A-1 and then B-2, while Jira counts each project's
        // issues on its own.
        this.key = project.getKey() + "-" + (id - 9999);
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Project getProjectObject() {
        return project;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIssueTypeId() {
        return issueType.getId();
    }

    public IssueType getIssueType() {
        return issueType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ApplicationUser getReporter() {
        return reporter;
    }

    public ApplicationUser getReporterUser() {
        return reporter;
    }

    public void setReporter(ApplicationUser reporter) {
        this.reporter = reporter;
    }

    public ApplicationUser getAssignee() {
        return assignee;
    }

    public ApplicationUser getAssigneeUser() {
        return assignee;
    }

    public void setAssignee(ApplicationUser assignee) {
        this.assignee = assignee;
    }

    public ApplicationUser getCreator() {
        return creator;
    }

    public Object getCustomFieldValue(CustomField customField) {
        return customField.getValue(this);
    }

    public void setCustomFieldValue(CustomField customField, Object value) {
        customField.setValue(this, value);
    }
}
