// Stand-in for the host (Jira): the issue statuses; Jira's default ones exist from the start.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.issue.status.category.StatusCategoryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class StatusManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, Status> statuses = new LinkedHashMap<>();

    public StatusManager() {
        // In Jira the built-in statuses such as Open have small ids, but this stub numbers these
        // defaults from 10000 upward, like any status created later.
        String[][] defaults = {{"Open", "2"}, {"In Progress", "4"}, {"Reopened", "2"}, {"Resolved", "3"}, {"Closed", "3"},
                {"To Do", "2"}, {"Done", "3"}};
        for (String[] status : defaults) {
            createStatus(status[0], "", null, StatusCategoryImpl.findById(Long.valueOf(status[1])));
        }
    }

    public Collection<Status> getStatuses() {
        return new ArrayList<>(statuses.values());
    }

    /** A new status; the stand-in keeps neither description nor icon. */
    public Status createStatus(String name, String description, String iconUrl, StatusCategory statusCategory) {
        Status status = new Status(String.valueOf(ids.getAndIncrement()), name, statusCategory);
        statuses.put(status.getId(), status);
        return status;
    }
}
