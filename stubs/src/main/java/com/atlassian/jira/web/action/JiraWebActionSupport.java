// Stand-in for the host (Jira): the base of web actions: webwork's ActionSupport, driven by "!command", plus the logged-in user, the host's managers, the session's form token and redirects through the current response.
package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import webwork.action.ActionContext;
import webwork.action.ActionSupport;
import webwork.action.CommandDriven;

public class JiraWebActionSupport extends ActionSupport implements CommandDriven {

    /** Sends a redirect to the url through the current response and ends the action with NONE. */
    public String getRedirect(String url) {
        try {
            ActionContext.getResponse().sendRedirect(url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return NONE;
    }

    /** The session's form token, which a request to a method marked RequiresXsrfCheck sends as atl_token. */
    @SuppressWarnings("unchecked")
    public String getXsrfToken() {
        return (String) ActionContext.getSession().computeIfAbsent("atl_token", name -> UUID.randomUUID().toString());
    }

    public ApplicationUser getLoggedInUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
    }

    public HttpServletRequest getHttpRequest() {
        return ActionContext.getRequest();
    }

    public PermissionManager getPermissionManager() {
        return ComponentAccessor.getComponent(PermissionManager.class);
    }

    public GlobalPermissionManager getGlobalPermissionManager() {
        return ComponentAccessor.getComponent(GlobalPermissionManager.class);
    }

    public UserManager getUserManager() {
        return ComponentAccessor.getComponent(UserManager.class);
    }

    public ProjectManager getProjectManager() {
        return ComponentAccessor.getComponent(ProjectManager.class);
    }

    public ApplicationProperties getApplicationProperties() {
        return ComponentAccessor.getComponent(ApplicationProperties.class);
    }

    @SuppressWarnings("unchecked")
    public void addErrorCollection(ErrorCollection errors) {
        getErrorMessages().addAll(errors.getErrorMessages());
        getErrors().putAll(errors.getErrors());
    }
}
