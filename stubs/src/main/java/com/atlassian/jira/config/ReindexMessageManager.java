// Stand-in for the host (Jira): the notice that a reindex is needed: who asked, for which task.
package com.atlassian.jira.config;

import com.atlassian.jira.user.ApplicationUser;

import org.springframework.stereotype.Component;

@Component
public class ReindexMessageManager {
    private ApplicationUser user;
    private String i18nTaskKey;

    public synchronized void pushMessage(ApplicationUser user, String i18nTaskKey) {
        this.user = user;
        this.i18nTaskKey = i18nTaskKey;
    }
}
