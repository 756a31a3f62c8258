// Stand-in for the host (Jira): a custom field searcher, known by its complete module key.
package com.atlassian.jira.issue.customfields;

public class CustomFieldSearcher {
    private final String key;

    public CustomFieldSearcher(String key) {
        this.key = key;
    }
}
