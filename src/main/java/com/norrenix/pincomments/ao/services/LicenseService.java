/*
 * Answers whether the app's license is present and free of errors by asking the plugin license
 * manager. Other code can read the boolean or call checkIfUserHasLicense, which turns an invalid
 * license into a thrown exception. A fixed marketplace page address is also exposed for showing to
 * unlicensed users.
 */
package com.norrenix.pincomments.ao.services;

import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import jakarta.validation.ValidationException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicenseService {

    private final PluginLicenseManager pluginLicenseManager;

    /**
     * Constant page address handed out by getURLForUnlicensedUser.
     */
    private static final String URL_FOR_UNLICENSED_USER =
            "https://marketplace.atlassian.com/apps/1223490/pin-your-comments";

    @Autowired
    public LicenseService(@JiraImport PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    /**
     * Return true if a license is present and has no error
     */
    public boolean isAddonLicensed() {
        // The license is fetched twice; a missing license gives false without looking at errors.
        if(pluginLicenseManager.getLicense().isDefined()) {
            final PluginLicense license = pluginLicenseManager.getLicense().get();
            // A present license counts as valid only when it reports no error.
            return !license.getError().isDefined();
        }
        return false;
    }

    /**
     * Throws ValidationException when isAddonLicensed is false and returns normally otherwise.
     */
    public void checkIfUserHasLicense() {
        if(!this.isAddonLicensed()) {
            throw new ValidationException("Pin Your Comments app doesn't have a valid license");
        }
    }

    public String getURLForUnlicensedUser() {
        return URL_FOR_UNLICENSED_USER;
    }
}
