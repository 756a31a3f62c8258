// Stand-in for the host (Jira): the base of workflow post functions: the issue travels in the transient variables under "issue".
package com.atlassian.jira.workflow.function.issue;

import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.workflow.FunctionProvider;

import java.util.Map;

public abstract class AbstractJiraFunctionProvider implements FunctionProvider {

    protected MutableIssue getIssue(Map transientVars) {
        return (MutableIssue) transientVars.get("issue");
    }
}
