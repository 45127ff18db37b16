package com.atlassian.upm.api.license.entity;

/** Stand-in for UPM's licence error kinds. */
public enum LicenseError {
    /**
     * Only EXPIRED exists here; UPM's enum has further kinds.
     */
    EXPIRED
}
