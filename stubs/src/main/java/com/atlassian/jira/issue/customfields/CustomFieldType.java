// Stand-in for the host (Jira): a custom field type, known by its complete module key.
package com.atlassian.jira.issue.customfields;

public class CustomFieldType {
    private final String key;

    public CustomFieldType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
