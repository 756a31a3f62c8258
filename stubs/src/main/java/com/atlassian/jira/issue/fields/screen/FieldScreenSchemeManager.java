// Stand-in for the host (Jira): the screen schemes, by id.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class FieldScreenSchemeManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, FieldScreenScheme> schemes = new LinkedHashMap<>();

    public FieldScreenScheme getFieldScreenScheme(Long id) {
        return schemes.get(id);
    }

    public Collection<FieldScreenScheme> getFieldScreenSchemes() {
        return new ArrayList<>(schemes.values());
    }

    /** Stores a new screen scheme; returns its id. */
    public Long createFieldScreenScheme(FieldScreenScheme scheme) {
        Long id = ids.getAndIncrement();
        schemes.put(id, scheme);
        return id;
    }
}
