// Stand-in for the host (Jira): the projects, by id and key.
package com.atlassian.jira.project;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class ProjectManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, Project> projects = new ConcurrentHashMap<>();

    public Project getProjectObj(Long id) {
        return id == null ? null : projects.get(id);
    }

    public Project getProjectByCurrentKey(String key) {
        // Matches the key ignoring case, unlike Jira, where this method matches the key exactly
        // and getProjectByCurrentKeyIgnoreCase is the case-insensitive lookup.
        return projects.values().stream().filter(p -> p.getKey().equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    /** The project by its name, ignoring case; null when there is none. */
    public Project getProjectObjByName(String name) {
        return projects.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Project createProject(ApplicationUser user, ProjectCreationData data) {
        // Keeps only the key, name, description and lead from the creation data, while Jira's
        // created project also records the project type and the other settings that data carries.
        Project project = new Project(ids.getAndIncrement(), data.getKey(), data.getName(), data.getDescription(), data.getLead());
        projects.put(project.getId(), project);
        return project;
    }
}
