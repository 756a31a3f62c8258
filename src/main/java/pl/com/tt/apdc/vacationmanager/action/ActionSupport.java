/*
 * Base class for the plugin's actions. execute lets a request through only if hasPermissionsToView
 * and then the license check pass, and otherwise hands off to the inherited WebWork flow.
 * doExecute adds a Browse Projects check against the project held by the configuration service.
 * Subclasses make the first check stricter by overriding hasPermissionsToView. The other helpers
 * give views the current user, admin status, redirects and project links.
 */
package pl.com.tt.apdc.vacationmanager.action;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;

import webwork.action.ActionContext;

/**
 * Default parent class for plugin's action controllers, contains common plugin validation and user data.
 * Provides api for success, error and none criteria of action execution.
 */
public class ActionSupport extends JiraWebActionSupport {
    @Autowired
    protected ConfigurationService configurationService;
    @Autowired
    protected LicenseService licenseService;
    private String action;

    /**
     * Result names that execute returns when a check fails; toString gives the result string
     * itself.
     */
    public enum ACTION_TYPE {
        INVALID_LICENSE("invalid-license"),
        INVALID_PERMISSIONS("invalid-permissions");

        private String actionString;

        ACTION_TYPE(String actionString) {
            this.actionString = actionString;
        }

        @Override
        public String toString() {
            return actionString;
        }
    }

    /**
     * Open by default; subclasses override it to limit who gets past execute.
     */
    public boolean hasPermissionsToView() {
        return true;
    }

    @Override
    public String doDefault() throws Exception {
        super.doDefault();
        // The inherited doDefault result is dropped, so the default command always maps to the
        // "none" result.
        return "none";
    }

    @Override
    public String execute() throws Exception {
        // Permission is checked before the license, so a user without access gets the permission
        // result even when the license is also invalid.
        if (!hasPermissionsToView()) {
            return ACTION_TYPE.INVALID_PERMISSIONS.toString();
        }
        if (!licenseService.isLicenseValid()) {
            return ACTION_TYPE.INVALID_LICENSE.toString();
        }
        return super.execute();
    }

    @Override
    protected String doExecute() throws Exception {
        // Subclasses that override doExecute without calling super, as the configuration actions
        // here do, skip this Browse Projects check and depend only on the checks in execute.
        if (hasPermissions()) {
            return super.doExecute();
        } else {
            return "permissionviolation";
        }
    }

    public boolean hasPermissions() {
        return getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, getProject(), getLoggedInUser());
    }

    public ApplicationUser getUser() {
        return getLoggedInUser();
    }

    public boolean isAdmin() {
        return getGlobalPermissionManager().hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, getUser());
    }

    public boolean isOwnerOrAdmin(String owner) {
        // A null owner gives false even for an admin; otherwise user "u1" with owner "u1" gives
        // true, and owner "u2" gives true only if the user is a system admin.
        return owner != null && (getUser().getName().equals(owner) || isAdmin());
    }

    public boolean isLicenseValid() {
        return licenseService.isLicenseValid();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRedirectToReferer() {
        HttpServletRequest httpServletRequest = ActionContext.getRequest();
        String referer = httpServletRequest.getHeader("referer");
        return getRedirect(referer);
    }

    public String getBaseUrl() {
        return getHttpRequest().getContextPath();
    }

    public String getProjectLink() {
        // Joins the web context path with the configured project key, e.g. context "/jira" and key
        // "VAC" give "/jira/projects/VAC".
        return getBaseUrl() + "/projects/" + configurationService.getProjectKey();
    }

    public Project getProject() {
        return configurationService.getProject();
    }

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }
}
