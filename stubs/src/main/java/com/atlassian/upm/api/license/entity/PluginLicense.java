// Stand-in for the host (Jira): an installed plugin licence.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {
    boolean isValid();
}
