// Stand-in for the host (Jira): the user filter of each user picker configuration.
package com.atlassian.jira.user;

import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class UserFilterManager {
    private final Map<FieldConfig, UserFilter> filters = new ConcurrentHashMap<>();

    public void updateFilter(FieldConfig fieldConfig, UserFilter filter) {
        filters.put(fieldConfig, filter);
    }
}
