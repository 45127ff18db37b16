package com.norrenix.pincomments.utils;

import com.norrenix.pincomments.ao.PinAttachmentAO;
import com.norrenix.pincomments.ao.PinCommentAO;
import com.norrenix.pincomments.ao.services.PinAttachmentService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Helper service for checking various permissions for users on issue.
 */
@Service
public class PermissionsService {

    private final IssueManager issueManager;

    private final JiraAuthenticationContext jiraAuthenticationContext;

    private final PermissionManager permissionManager;

    private final PinCommentService pinCommentService;

    private final PinAttachmentService pinAttachmentService;

    @Autowired
    public PermissionsService(@JiraImport IssueManager issueManager, @JiraImport JiraAuthenticationContext jiraAuthenticationContext,
                              @JiraImport PermissionManager permissionManager, @JiraComponent PinCommentService pinCommentService,
                              @JiraComponent PinAttachmentService pinAttachmentService) {
        this.issueManager = issueManager;
        this.permissionManager = permissionManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.pinCommentService = pinCommentService;
        this.pinAttachmentService = pinAttachmentService;
    }

    /**
     * Check if user has all permission necessary to create new pin comments in his issues.
     *
     * @param issueKey Key of issue
     * @return True if user has pyc create permission and browse permission in this issue
     */
    public boolean userHasPinCreatePermissionInIssue(String issueKey) {
        Issue issue = this.issueManager.getIssueByCurrentKey(issueKey);
        if (issue == null) {
            return false;
        }
        ApplicationUser loggedInUser = this.jiraAuthenticationContext.getLoggedInUser();
        boolean userCanBrowseProjects = this.currentUserHasPinPermissionTo(ProjectPermissions.BROWSE_PROJECTS, issue);
        // Checked against the project, not the issue, so issue-level security does not restrict
        // creation; browse is checked on the issue itself.
        boolean userCanCreatePins = this.permissionManager.hasPermission(Permissions.PYC_CREATE, issue.getProjectObject(), loggedInUser);
        return userCanBrowseProjects && userCanCreatePins;
    }

    /**
     * Check if current user has permission to browse or perform edit or delete actions on pin comments in issue.
     *
     * @param projectPermissionKey Permission key
     * @param issue                Issue to check
     * @return True if user has permission
     */
    public boolean currentUserHasPinPermissionTo(ProjectPermissionKey projectPermissionKey, Issue issue) {
        // The user may be null for anonymous requests; the permission manager then decides for an
        // anonymous user.
        ApplicationUser applicationUser = this.jiraAuthenticationContext.getLoggedInUser();
        return this.permissionManager.hasPermission(projectPermissionKey, issue, applicationUser);
    }

    /**
     * Check if user has distinct permission for pin.
     * Following permissions are being checked.
     *
     * <ul>
     * <li>PYC_*_OWN - If user can edit/delete pin comments from issues AND created pin this IS permitted</li>
     * <li>PYC_*_ALL - If user can edit/delete ANY pin comments from issue this IS permitted</li>
     * <li>Otherwise false</li>
     * </ul>
     *
     * @param pinId            Id of pin comment to check
     * @param issue            Where pin comment is
     * @param owningPermission Should be PYC_*_ALL and PYC_*_OWN
     * @return True if user can edit or delete depending on PyCPermission param or OTHERWISE
     */
    public boolean userHasPinPermission(int pinId, Issue issue, ProjectPermissionKey[] owningPermission) {
        boolean userCanBrowseProjects = this.currentUserHasPinPermissionTo(ProjectPermissions.BROWSE_PROJECTS, issue);
        // Without browse permission on the issue, no edit or delete right counts, even ALL.
        if (userCanBrowseProjects) {
            ApplicationUser loggedInUser = this.jiraAuthenticationContext.getLoggedInUser();
            boolean userHasAllPermission = this.permissionManager.hasPermission(owningPermission[0], issue.getProjectObject(), loggedInUser);
            // Evaluated even when the ALL permission already grants access, so it always costs two
            // lookups.
            boolean userHasOwnPermissionAndCreatedPin = this.userHasOwnPermissionsAndHasCreatedThisPin(pinId, owningPermission[1], issue, loggedInUser);
            return userHasAllPermission || userHasOwnPermissionAndCreatedPin;
        }
        return false;
    }

    private boolean userHasOwnPermissionsAndHasCreatedThisPin(int pinId, ProjectPermissionKey ownPermission, Issue issue, ApplicationUser loggedInUser) {
        boolean userCanEditOwnPins = this.permissionManager.hasPermission(ownPermission, issue.getProjectObject(), loggedInUser);
        // An anonymous user has created no pin.
        boolean userCreatedThisPin = loggedInUser != null && this.checkIfUserCreatedPin(pinId, loggedInUser.getUsername());
        return userCanEditOwnPins && userCreatedThisPin;
    }

    /**
     * A pin counts as the user's if either a pin comment or a pin attachment with this id is
     * recorded under the username; empty results from both mean not created.
     */
    private boolean checkIfUserCreatedPin(int pinId, String username) {
        PinCommentAO[] pinCommentAOS = this.pinCommentService.findByUser(pinId, username);
        PinAttachmentAO[] pinAttachmentAOS = this.pinAttachmentService.findByUser(pinId, username);
        return pinCommentAOS.length > 0 || pinAttachmentAOS.length > 0;
    }
}
