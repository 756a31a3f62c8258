// Stand-in for the host (Jira): the issue resolutions; Jira's default ones exist from the start.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.resolution.Resolution;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class ResolutionManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, Resolution> resolutions = new LinkedHashMap<>();

    public ResolutionManager() {
        // In Jira the built-in resolutions have small ids, but this stub numbers the defaults from
        // 10000 upward, like any resolution created later.
        for (String name : List.of("Fixed", "Won't Fix", "Duplicate", "Done")) {
            createResolution(name, "");
        }
    }

    public Resolution getResolutionByName(String name) {
        return resolutions.values().stream().filter(r -> r.getName().equals(name)).findFirst().orElse(null);
    }

    public Resolution createResolution(String name, String description) {
        Resolution resolution = new Resolution(String.valueOf(ids.getAndIncrement()), name, description);
        resolutions.put(resolution.getId(), resolution);
        return resolution;
    }
}
