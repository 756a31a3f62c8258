// Stand-in for the host (Jira): what a web fragment condition knows of the current request.
package com.atlassian.jira.plugin.webfragment.model;

import javax.servlet.http.HttpServletRequest;

public class JiraHelper {
    private final HttpServletRequest request;

    public JiraHelper(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
