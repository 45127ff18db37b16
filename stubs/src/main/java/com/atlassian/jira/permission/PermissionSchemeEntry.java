package com.atlassian.jira.permission;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

/** Stand-in for Jira's permission scheme entry: a permission granted to a type of holder. */
public class PermissionSchemeEntry {

    private final Long schemeId;
    private final ProjectPermissionKey permission;
    private final String type;
    private final String parameter;

    public PermissionSchemeEntry(final Long schemeId, final ProjectPermissionKey permission, final String type, final String parameter) {
        this.schemeId = schemeId;
        this.permission = permission;
        this.type = type;
        this.parameter = parameter;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public ProjectPermissionKey getPermissionKey() {
        return permission;
    }

    public String getType() {
        return type;
    }

    public String getParameter() {
        return parameter;
    }
}
