package pl.com.tt.apdc.vacationmanager.core.service;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The plugin's licence check: the licence is valid only when the host's licence manager holds a
 * licence for this plugin and reports it valid.
 */
@Component
public class LicenseService {

    private final PluginLicenseManager pluginLicenseManager;

    @Autowired
    public LicenseService(@ComponentImport PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public boolean isLicenseValid() {
        PluginLicense license = pluginLicenseManager.getLicense();
        return license != null && license.isValid();
    }
}
