package com.atlassian.jira.issue.comments;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Stand-in for Jira's comment permission manager: the stand-in's comments have no visibility
 * level, so a comment may be seen by whoever may browse its issue.
 */
public class CommentPermissionManager {

    private final PermissionManager permissionManager;

    public CommentPermissionManager(final PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public boolean hasBrowsePermission(final ApplicationUser user, final Comment comment) {
        return permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, comment.getIssue(), user);
    }
}
