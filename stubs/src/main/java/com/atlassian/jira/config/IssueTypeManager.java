// Stand-in for the host (Jira): the issue types, by id.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class IssueTypeManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, IssueType> issueTypes = new ConcurrentSkipListMap<>();

    public IssueType getIssueType(String id) {
        return id == null ? null : issueTypes.get(id);
    }

    public Collection<IssueType> getIssueTypes() {
        return new ArrayList<>(issueTypes.values());
    }

    public IssueType createIssueType(String name, String description, Long avatarId) {
        if (getIssueTypes().stream().anyMatch(t -> t.getName().equalsIgnoreCase(name))) {
            throw new IllegalStateException("An issue type with the name '" + name + "' exists already.");
        }
        IssueType issueType = new IssueType(String.valueOf(ids.getAndIncrement()), name, description, avatarId);
        issueTypes.put(issueType.getId(), issueType);
        return issueType;
    }
}
