// Stand-in for the host (Jira): the notification schemes (who is told of which event), assigned to projects.
package com.atlassian.jira.notification;

import com.atlassian.jira.scheme.AbstractSchemeManager;

import org.springframework.stereotype.Component;

@Component
public class NotificationSchemeManager extends AbstractSchemeManager {
    public NotificationSchemeManager() {
        super("NotificationScheme");
    }
}
