// Stand-in for the host (Jira): the screens, by id.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class FieldScreenManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, FieldScreen> screens = new LinkedHashMap<>();

    public Collection<FieldScreen> getFieldScreens() {
        return new ArrayList<>(screens.values());
    }

    /** Stores a new screen; returns its id. */
    public Long createFieldScreen(FieldScreen screen) {
        Long id = ids.getAndIncrement();
        screens.put(id, screen);
        return id;
    }
}
