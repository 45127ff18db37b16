package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/**
 * Stand-in for UPM's licence manager: answers "no licence". Only a test's own call to
 * {@link #install} puts a licence in place; no setting or start option does.
 */
public class PluginLicenseManager {

    private volatile PluginLicense license;

    public Option<PluginLicense> getLicense() {
        return license == null ? Option.none() : Option.some(license);
    }

    public void install(final PluginLicense license) {
        this.license = license;
    }
}
