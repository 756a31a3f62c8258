// Stand-in for the host (Jira): a loaded plugin, known by its key.
package com.atlassian.plugin;

public interface Plugin {
    String getKey();
}
