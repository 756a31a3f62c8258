// Stand-in for the host (Jira): the base of web fragment conditions: init with the module's params, then shouldDisplay for the user and request.
package com.atlassian.jira.plugin.webfragment.conditions;

import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;

import java.util.Map;

public abstract class AbstractWebCondition {

    public void init(Map<String, String> params) throws PluginParseException {
    }

    public abstract boolean shouldDisplay(ApplicationUser user, JiraHelper jiraHelper);
}
