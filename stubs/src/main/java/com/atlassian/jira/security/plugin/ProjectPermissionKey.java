package com.atlassian.jira.security.plugin;

/** Stand-in for Jira's project permission key. */
public record ProjectPermissionKey(String permissionKey) {
}
