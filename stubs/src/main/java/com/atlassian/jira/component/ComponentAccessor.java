// Stand-in for the host (Jira): static access to the host's components, the beans of the start's Spring context.
package com.atlassian.jira.component;

import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.security.JiraAuthenticationContext;

import org.springframework.beans.factory.BeanFactory;

public class ComponentAccessor {
    private static BeanFactory beanFactory;

    public static void setBeanFactory(BeanFactory factory) {
        beanFactory = factory;
    }

    public static <T> T getComponent(Class<T> type) {
        return beanFactory.getBean(type);
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }

    public static IssueTypeSchemeManager getIssueTypeSchemeManager() {
        return getComponent(IssueTypeSchemeManager.class);
    }
}
