// Stand-in for the host (Jira): a scheme (permission, notification, issue security, workflow): id, type, name, description, entities.
package com.atlassian.jira.scheme;

import java.util.ArrayList;
import java.util.List;

public class Scheme {
    private final Long id;
    private final String type;
    private final String name;
    private final String description;
    private final List<SchemeEntity> entities;

    public Scheme(Long id, String type, String name, String description, List<SchemeEntity> entities) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.entities = new ArrayList<>(entities);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The scheme's entities (grants, notifications, security level members); the scheme manager adds to them. */
    public List<SchemeEntity> getEntities() {
        return entities;
    }
}
