package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Stand-in for Jira's permission manager: answers from the entries of the project's permission
 * scheme. Type "group" with no parameter grants anyone, anonymous users too; type
 * "applicationRole" grants any logged-in user, type "user" the user it names.
 */
public class PermissionManager {

    private final PermissionSchemeManager permissionSchemeManager;

    public PermissionManager(final PermissionSchemeManager permissionSchemeManager) {
        this.permissionSchemeManager = permissionSchemeManager;
    }

    public boolean hasPermission(final ProjectPermissionKey permissionKey, final Issue issue, final ApplicationUser user) {
        return hasPermission(permissionKey, issue.getProjectObject(), user);
    }

    public boolean hasPermission(final ProjectPermissionKey permissionKey, final Project project, final ApplicationUser user) {
        final Scheme scheme = permissionSchemeManager.getSchemeFor(project);
        if (scheme == null) {
            return false;
        }
        return permissionSchemeManager.getPermissionSchemeEntries(scheme, permissionKey).stream()
                .anyMatch(e -> "group".equals(e.getType()) && e.getParameter() == null
                        || user != null && ("applicationRole".equals(e.getType())
                        || "user".equals(e.getType()) && user.getUsername().equals(e.getParameter())));
    }
}
