// Stand-in for the host (Jira): collects the changes made to an issue; nothing reads them here.
package com.atlassian.jira.issue.util;

public class DefaultIssueChangeHolder implements IssueChangeHolder {
}
