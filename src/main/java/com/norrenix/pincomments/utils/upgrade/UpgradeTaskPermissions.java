/*
 * A plugin upgrade task that makes sure every Jira permission scheme has an applicationRole entry
 * for each of the five pin permission keys. For each key it walks all schemes and looks for an
 * entry with the same type and parameter. It creates one only if none matches, so a rerun adds no
 * duplicates, and it returns one message per entry created.
 */
package com.norrenix.pincomments.utils.upgrade;

import com.atlassian.jira.i18n.DefaultMessage;
import com.atlassian.jira.permission.PermissionSchemeEntry;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ofbiz.core.entity.GenericValue;
import org.springframework.stereotype.Component;

@ExportAsService
@Component
public class UpgradeTaskPermissions implements PluginUpgradeTask {

    private final PermissionSchemeManager permissionSchemeManager;

    private final String PLUGIN_KEY = "com.norrenix.pincomments.pincomments";

    public UpgradeTaskPermissions(@ComponentImport  PermissionSchemeManager permissionSchemeManager) {
        this.permissionSchemeManager = permissionSchemeManager;
    }

    @Override
    public int getBuildNumber() {
        // SAL runs the task when the plugin's stored build number is below this value.
        return 2000000;
    }

    @Nonnull
    @Override
    public String getShortDescription() {
        return "Upgrade task for user permissions";
    }

    @Nullable
    @Override
    public Collection<Message> doUpgrade() throws Exception {
        // These strings match the constants in Permissions character for character, and the
        // entries are keyed by them.
        String[] pinPermissions = new String[]{"PYC_CREATE", "PYC_DELETE_ALL", "PYC_DELETE_OWN", "PYC_EDIT_OWN", "PYC_EDIT_ALL"};
        // The same type and parameter pair is used both to detect an existing entry and to create
        // a new one, so the check and the insert stay consistent.
        String permissionType = "applicationRole", target = " ";

        Collection<Message> messages = new ArrayList<>();

        // For every pin permission key
        for (String pinPermission : pinPermissions) {
            ProjectPermissionKey permissionKey = new ProjectPermissionKey(pinPermission);

            // For every permission scheme check all permissions
            for (GenericValue scheme : this.permissionSchemeManager.getSchemes()) {
                boolean permissionExists = false;
                // The scheme object is looked up by the name read from the GenericValue, and then
                // only its entries for this one key are scanned.
                for (PermissionSchemeEntry permissionSchemeEntry : this.permissionSchemeManager.getPermissionSchemeEntries(this.permissionSchemeManager.getSchemeObject(
                        (String) scheme.get("name")), permissionKey)) {
                    // If this permission already gets checked for all users change flag to stop re-adding
                    if (permissionSchemeEntry.getType().equals(permissionType) && Objects.equal(target, permissionSchemeEntry.getParameter())) {
                        permissionExists = true;
                        break;
                    }
                }
                // If pin permission does not exist for scheme add for all validated users
                if (!permissionExists) {
                    SchemeEntity schemeEntity = new SchemeEntity(permissionType, target, permissionKey);
                    // The entry is added to the GenericValue scheme directly; with three schemes
                    // lacking all five keys, this runs fifteen times and yields fifteen messages.
                    this.permissionSchemeManager.createSchemeEntity(scheme, schemeEntity);
                    messages.add(new DefaultMessage("CREATED PERMISSION FOR " + pinPermission));
                }
            }
        }
        // An empty list, not null, is returned when nothing was created.
        return messages;
    }

    @Nonnull
    @Override
    public String getPluginKey() {
        return PLUGIN_KEY;
    }
}
