// Stand-in for the host (Jira): the security levels of the issue security schemes.
package com.atlassian.jira.issue.security;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class IssueSecurityLevelManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, IssueSecurityLevel> levels = new LinkedHashMap<>();

    public List<IssueSecurityLevel> getIssueSecurityLevels(Long schemeId) {
        return levels.values().stream().filter(l -> l.getSchemeId().equals(schemeId)).collect(Collectors.toList());
    }

    public IssueSecurityLevel getSecurityLevelByNameAndSchema(String name, Long schemeId) {
        return getIssueSecurityLevels(schemeId).stream().filter(l -> l.getName().equals(name)).findFirst().orElse(null);
    }

    /** Users' levels are not cached here, so there is nothing to clear. */
    public void clearUsersLevels() {
    }

    /** Stores a new level of the scheme. */
    public IssueSecurityLevel createIssueSecurityLevel(Long schemeId, String name, String description) {
        IssueSecurityLevel level = new IssueSecurityLevel(ids.getAndIncrement(), schemeId, name, description);
        levels.put(level.getId(), level);
        return level;
    }
}
