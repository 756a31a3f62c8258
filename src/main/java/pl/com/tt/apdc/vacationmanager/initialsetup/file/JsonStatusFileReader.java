package pl.com.tt.apdc.vacationmanager.initialsetup.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import pl.com.tt.apdc.vacationmanager.initialsetup.model.StatusInfo;

/**
 * Reads the statuses of the workflow steps from a JSON resource on the classpath, e.g.
 * {"Approved": {"name": "Approved", "description": "...", "statusCategoryId": 3}}: one object per
 * step name. The path is resolved as by Class.getResourceAsStream, so "/wfb/statuses.json" is taken
 * from the classpath root. "description" and "statusCategoryId" may be left out.
 */
public class JsonStatusFileReader {

    private final String path;

    public JsonStatusFileReader(String path) {
        this.path = path;
    }

    /**
     * Returns the statuses keyed by step name; the file is read on every call.
     */
    public Map<String, StatusInfo> getStatusesInfoAsMap() {
        Map<String, StatusInfo> statuses = new HashMap<>();
        try (InputStream is = getClass().getResourceAsStream(path)) {
            JSONObject steps = new JSONObject(new JSONTokener(is));
            for (String stepName : steps.keySet()) {
                JSONObject status = steps.getJSONObject(stepName);
                statuses.put(stepName, new StatusInfo(status.getString("name"), status.optString("description"),
                        status.has("statusCategoryId") ? status.getLong("statusCategoryId") : null));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return statuses;
    }
}
