// Stand-in for the host (Jira): which users a user picker offers: when enabled, members of the project roles or groups.
package com.atlassian.jira.user;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class UserFilter {
    private final boolean enabled;
    private final Set<Long> roleIds;
    private final Set<String> groups;

    public UserFilter(boolean enabled, Set<Long> roleIds, Collection<String> groups) {
        this.enabled = enabled;
        this.roleIds = roleIds;
        this.groups = groups == null ? null : new LinkedHashSet<>(groups);
    }
}
