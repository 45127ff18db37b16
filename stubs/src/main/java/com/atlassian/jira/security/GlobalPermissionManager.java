package com.atlassian.jira.security;

/** Stand-in for Jira's global permission manager; the plug-in only hands it to its JQL function base. */
public class GlobalPermissionManager {
}
