// Stand-in for the host (Jira): thrown when a plugin module's descriptor can't be read.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {
    public PluginParseException(String message) {
        super(message);
    }
}
