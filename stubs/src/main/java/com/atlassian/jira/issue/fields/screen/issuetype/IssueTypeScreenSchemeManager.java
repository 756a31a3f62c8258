// Stand-in for the host (Jira): the issue type screen schemes, by id, and the scheme of each project.
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class IssueTypeScreenSchemeManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, IssueTypeScreenScheme> schemes = new LinkedHashMap<>();
    private final Map<Long, IssueTypeScreenScheme> projectSchemes = new HashMap<>();

    public IssueTypeScreenScheme getIssueTypeScreenScheme(Long id) {
        return schemes.get(id);
    }

    /** The project's scheme; null when it has none. */
    public IssueTypeScreenScheme getIssueTypeScreenScheme(Project project) {
        return projectSchemes.get(project.getId());
    }

    public Collection<IssueTypeScreenScheme> getIssueTypeScreenSchemes() {
        return new ArrayList<>(schemes.values());
    }

    public void addSchemeAssociation(Project project, IssueTypeScreenScheme scheme) {
        projectSchemes.put(project.getId(), scheme);
    }

    /** Stores a new scheme; returns its id. */
    public Long createIssueTypeScreenScheme(IssueTypeScreenScheme scheme) {
        Long id = ids.getAndIncrement();
        schemes.put(id, scheme);
        return id;
    }
}
