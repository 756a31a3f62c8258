// Stand-in for the host (Jira): the licence manager. No licence server can be reached here, so it never holds a licence and every check refuses.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import org.springframework.stereotype.Component;

@Component
public class PluginLicenseManager {
    /** The plugin's licence, or null when none is installed: always null here. */
    public PluginLicense getLicense() {
        return null;
    }
}
