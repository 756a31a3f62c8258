// Stand-in for the host (Jira): Jira's application settings, kept in a map.
package com.atlassian.jira.config.properties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ApplicationProperties {
    private final Map<String, String> values = new HashMap<>(Map.of("jira.baseurl", "http://localhost:2990/jira"));

    /**
     * Options never set read false here; Jira falls back to its default settings.
     */
    public boolean getOption(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }
}
