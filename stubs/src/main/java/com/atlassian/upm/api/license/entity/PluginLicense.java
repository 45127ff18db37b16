package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

/** Stand-in for UPM's plug-in licence: only its error, if it carries one. */
public class PluginLicense {

    private final LicenseError error;

    public PluginLicense(final LicenseError error) {
        this.error = error;
    }

    public Option<LicenseError> getError() {
        return error == null ? Option.none() : Option.some(error);
    }
}
