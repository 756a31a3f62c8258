// Stand-in for the host (Jira): the four status categories, by id; the default is "No Category".
package com.atlassian.jira.issue.status.category;

import java.util.List;

/**
 * Categories hold only an id and a name, without Jira's key, colour or sequence.
 */
public class StatusCategoryImpl implements StatusCategory {
    private static final List<StatusCategory> CATEGORIES = List.of(new StatusCategoryImpl(1L, "No Category"),
            new StatusCategoryImpl(2L, "To Do"), new StatusCategoryImpl(3L, "Done"), new StatusCategoryImpl(4L, "In Progress"));

    private final Long id;
    private final String name;

    private StatusCategoryImpl(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static StatusCategory getDefault() {
        return CATEGORIES.get(0);
    }

    public static StatusCategory findById(Long id) {
        return CATEGORIES.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
