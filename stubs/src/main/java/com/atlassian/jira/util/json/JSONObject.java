// Stand-in for the host (Jira): a JSON object; the REST layer writes it out as the JSON text it holds.
package com.atlassian.jira.util.json;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializable;
import org.codehaus.jackson.map.SerializerProvider;

public class JSONObject implements JsonSerializable {
    private final org.json.JSONObject json = new org.json.JSONObject();

    /** Adds the value to the array held under the key; values that aren't JSON types are written as text. */
    public JSONObject append(String key, Object value) throws JSONException {
        try {
            json.append(key, value instanceof String || value instanceof Number || value instanceof Boolean || value == null
                    ? value : value.toString());
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    @Override
    public void serialize(JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeRawValue(toString());
    }
}
