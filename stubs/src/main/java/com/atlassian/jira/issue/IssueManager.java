// Stand-in for the host (Jira): the issues, by id.
package com.atlassian.jira.issue;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class IssueManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, MutableIssue> issues = new ConcurrentSkipListMap<>();

    public MutableIssue getIssueObject(Long id) {
        return id == null ? null : issues.get(id);
    }

    /** Stores a new issue and gives it its id and key. */
    public Issue createIssueObject(ApplicationUser user, IssueImpl issue) {
        issue.setId(ids.getAndIncrement());
        issues.put(issue.getId(), issue);
        return issue;
    }

    /** Every stored issue, in id order. */
    public Collection<MutableIssue> getIssues() {
        return new ArrayList<>(issues.values());
    }

    /**
     * The request is ignored: nothing is mailed, and no event or change history is recorded,
     * unlike Jira.
     */
    public Issue updateIssue(ApplicationUser user, MutableIssue issue, UpdateIssueRequest request) {
        issues.put(issue.getId(), issue);
        return issue;
    }

    public void deleteIssueNoEvent(Issue issue) throws RemoveException {
        if (issues.remove(issue.getId()) == null) {
            throw new RemoveException("Issue " + issue.getKey() + " does not exist");
        }
    }
}
