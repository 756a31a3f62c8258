// Stand-in for the host (Jira): a row of the entity engine, its fields by name.
package org.ofbiz.core.entity;

import java.util.HashMap;
import java.util.Map;

public class GenericValue {
    private final Map<String, Object> fields = new HashMap<>();

    /** A row from alternating field names and values. */
    public GenericValue(Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public Object get(String name) {
        return fields.get(name);
    }

    public void set(String name, Object value) {
        fields.put(name, value);
    }
}
