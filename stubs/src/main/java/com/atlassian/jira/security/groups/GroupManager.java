// Stand-in for the host (Jira): the groups and their members, filled from the seed file's third column.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.exception.GroupNotFoundException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.exception.OperationNotPermittedException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class GroupManager {
    private final UserManager userManager;
    private final Map<String, Set<ApplicationUser>> members = new LinkedHashMap<>();

    /**
     * Memberships live only in this map, seeded from the file, and are never persisted the way
     * Jira's user directory stores them.
     */
    public GroupManager(UserManager userManager) {
        this.userManager = userManager;
        for (String[] line : UserManager.readSeed()) {
            for (String group : line[2].split(",")) {
                if (!group.isBlank()) {
                    members.computeIfAbsent(group.trim(), g -> new LinkedHashSet<>()).add(userManager.getUserByName(line[0]));
                }
            }
        }
    }

    /**
     * Group names match case-sensitively here, while Jira's directory matches them ignoring case.
     */
    public Group getGroup(String name) {
        return members.containsKey(name) ? new Group(name) : null;
    }

    public boolean groupExists(String name) {
        return members.containsKey(name);
    }

    public void addUserToGroup(ApplicationUser user, Group group) throws GroupNotFoundException, UserNotFoundException,
            OperationNotPermittedException, OperationFailedException {
        if (group == null || !members.containsKey(group.getName())) {
            throw new GroupNotFoundException(group == null ? null : group.getName());
        }
        if (user == null || userManager.getUserByKey(user.getKey()) == null) {
            throw new UserNotFoundException(user == null ? null : user.getName());
        }
        members.get(group.getName()).add(user);
    }

    /** Takes a user out of a group; false when the user wasn't in it. */
    public boolean removeUserFromGroup(Group group, ApplicationUser user) {
        return group != null && members.containsKey(group.getName()) && members.get(group.getName()).remove(user);
    }

    public Collection<ApplicationUser> getUsersInGroup(Group group) {
        return group == null || !members.containsKey(group.getName()) ? new LinkedHashSet<>()
                : new LinkedHashSet<>(members.get(group.getName()));
    }

    public boolean isUserInGroup(ApplicationUser user, Group group) {
        return group != null && members.getOrDefault(group.getName(), Set.of()).contains(user);
    }

    public Collection<String> getGroupNamesForUser(ApplicationUser user) {
        return members.entrySet().stream().filter(e -> e.getValue().contains(user)).map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
