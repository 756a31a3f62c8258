// Stand-in for the host (Jira): who is logged in for the current request.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

import org.springframework.stereotype.Component;

@Component
public class JiraAuthenticationContext {
    private final ThreadLocal<ApplicationUser> loggedInUser = new InheritableThreadLocal<>();

    public ApplicationUser getLoggedInUser() {
        return loggedInUser.get();
    }

    public void setLoggedInUser(ApplicationUser user) {
        loggedInUser.set(user);
    }
}
