// Stand-in for the host (Jira): what the scheme managers share: schemes by id, each with its row, and the scheme assigned to each project.
package com.atlassian.jira.scheme;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public abstract class AbstractSchemeManager {
    private final String type;
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, Scheme> schemes = new LinkedHashMap<>();
    private final Map<Long, GenericValue> rows = new HashMap<>();
    private final Map<Long, Long> projectSchemes = new HashMap<>();

    protected AbstractSchemeManager(String type) {
        this.type = type;
    }

    public Scheme createSchemeObject(String name, String description) {
        return createSchemeAndEntities(new Scheme(null, type, name, description, new ArrayList<>()));
    }

    /** Stores the scheme and its entities under a new id, whatever id it came with. */
    public Scheme createSchemeAndEntities(Scheme scheme) {
        Scheme stored = new Scheme(ids.getAndIncrement(), type, scheme.getName(), scheme.getDescription(), scheme.getEntities());
        schemes.put(stored.getId(), stored);
        rows.put(stored.getId(), new GenericValue("id", stored.getId(), "name", stored.getName(), "description", stored.getDescription()));
        return stored;
    }

    public Scheme getSchemeObject(String name) {
        return schemes.values().stream().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
    }

    public Scheme getSchemeObject(Long id) {
        return schemes.get(id);
    }

    public void addSchemeToProject(Project project, Scheme scheme) {
        projectSchemes.put(project.getId(), scheme.getId());
    }

    public void removeSchemesFromProject(Project project) {
        projectSchemes.remove(project.getId());
    }

    /** The id of the scheme assigned to the project; null when it has none. */
    public Long getSchemeIdFor(Project project) {
        return projectSchemes.get(project.getId());
    }

    /** The scheme's row (id, name, description and whatever was set on it); null for an unknown id. */
    public GenericValue getScheme(Long id) throws GenericEntityException {
        return rows.get(id);
    }

    public GenericValue createSchemeEntity(GenericValue scheme, SchemeEntity entity) throws GenericEntityException {
        Long id = schemeId(scheme);
        schemes.get(id).getEntities().add(entity);
        return new GenericValue("scheme", id, "type", entity.getType(), "parameter", entity.getParameter(),
                "entityTypeId", entity.getEntityTypeId());
    }

    public void updateScheme(GenericValue scheme) throws GenericEntityException {
        rows.put(schemeId(scheme), scheme);
    }

    /** The id of a stored scheme's row. */
    protected Long schemeId(GenericValue scheme) throws GenericEntityException {
        Object id = scheme == null ? null : scheme.get("id");
        if (!schemes.containsKey(id)) {
            throw new GenericEntityException("There is no " + type + " with the id " + id);
        }
        return (Long) id;
    }
}
