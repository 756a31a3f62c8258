// Stand-in for the host (Jira): a JSON value could not be built.
package com.atlassian.jira.util.json;

public class JSONException extends Exception {
    public JSONException(Throwable cause) {
        super(cause);
    }
}
