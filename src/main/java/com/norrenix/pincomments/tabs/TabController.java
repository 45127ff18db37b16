/*
 * Builds the issue tab panel that lists an issue's pinned comments. getActions loads the pins
 * stored for the issue and drops any whose comment no longer exists or that the viewer may not
 * browse. It fills each remaining pin with its pinner, comment, rendered HTML and edit and delete
 * flags, then hands the list to a single PinCommentAction for display. showPanel decides whether
 * Jira shows the tab at all, from the add-on license and the viewer's browse permission. Several
 * collaborators, such as avatarService and projectConfigService, are only passed on to
 * PinCommentAction.
 */
package com.norrenix.pincomments.tabs;

import com.norrenix.pincomments.ao.services.LicenseService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.norrenix.pincomments.ao.services.ProjectConfigService;
import com.norrenix.pincomments.utils.Permissions;
import com.norrenix.pincomments.utils.PermissionsService;
import com.norrenix.pincomments.vo.PinCommentVO;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.comments.CommentPermissionManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueTabPanel;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TabController extends AbstractIssueTabPanel {
    private static final Logger logger = LoggerFactory.getLogger(TabController.class);

    private final PinCommentService pinCommentService;
    private final CommentManager commentManager;
    private final CommentPermissionManager commentPermissionManager;
    private final UserManager userManager;
    private final PermissionManager permissionManager;
    private final AvatarService avatarService;
    private final I18nHelper i18nHelper;
    private final ProjectConfigService projectConfigService;
    private final RendererManager rendererManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final LicenseService licenseService;
    private final ApplicationProperties applicationProperties;
    private final PermissionsService permissionsService;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    @Autowired
    public TabController(
            @JiraComponent final PinCommentService pinCommentService,
            @JiraImport final CommentManager commentManager,
            @JiraImport final CommentPermissionManager commentPermissionManager,
            @JiraImport final UserManager userManager,
            @JiraImport final PermissionManager permissionManager,
            @JiraImport final AvatarService avatarService,
            final I18nHelper i18nHelper,
            @JiraComponent final ProjectConfigService projectConfigService,
            @JiraImport final RendererManager rendererManager,
            @JiraImport final FieldLayoutManager fieldLayoutManager,
            @JiraComponent final LicenseService licenseService,
            @JiraImport final ApplicationProperties applicationProperties,
            final PermissionsService permissionsService,
            final JiraAuthenticationContext jiraAuthenticationContext
    ) {
        this.pinCommentService = pinCommentService;
        this.commentManager = commentManager;
        this.commentPermissionManager = commentPermissionManager;
        this.userManager = userManager;
        this.permissionManager = permissionManager;
        this.avatarService = avatarService;
        this.i18nHelper = i18nHelper;
        this.projectConfigService = projectConfigService;
        this.rendererManager = rendererManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.licenseService = licenseService;
        this.applicationProperties = applicationProperties;
        this.permissionsService = permissionsService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * Always returns exactly one action, even when no pin survives filtering, so the panel still
     * renders with an empty list.
     */
    @Override
    public List<IssueAction> getActions(final Issue issue, final ApplicationUser user) {
        List<IssueAction> actions = new ArrayList<>();
        List<PinCommentVO> pinCommentsForView = new ArrayList<>();
        List<PinCommentVO> vos = pinCommentService.getCommentsByIssueId(issue.getId());

        // The four pin rights are looked up once per call and reused for every pin. They are
        // checked for the current user through PermissionsService, while ownership below is
        // compared against the user argument.
        boolean userCanDeleteAll = permissionsService.currentUserHasPinPermissionTo(Permissions.PYC_DELETE_ALL, issue);
        boolean userCanDeleteOwn = permissionsService.currentUserHasPinPermissionTo(Permissions.PYC_DELETE_OWN, issue);
        boolean userCanEditAll = permissionsService.currentUserHasPinPermissionTo(Permissions.PYC_EDIT_ALL, issue);
        boolean userCanEditOwn = permissionsService.currentUserHasPinPermissionTo(Permissions.PYC_EDIT_OWN, issue);

        for (PinCommentVO vo : vos) {
            Comment comment = commentManager.getCommentById(vo.getCommentId());

            // A pin whose comment was deleted gets null here and is skipped but not removed from
            // storage; a comment whose visibility excludes the viewer is skipped the same way.
            if (comment != null && commentPermissionManager.hasBrowsePermission(user, comment)) {
                // UserManager returns null for a name that no longer exists, and that null is
                // stored on the pin as is.
                vo.setUser(userManager.getUserByName(vo.getUserName()));
                vo.setComment(comment);
                // Rendered against the comment's own issue, which pin creation requires to be the
                // pin's issue.
                vo.setCommentAsHtml(this.getWikiAsHtml(comment.getIssue(), comment.getBody()));
                // "Own" means the viewer's username equals the name stored on the pin, that is who
                // pinned it, not who wrote the comment. An anonymous viewer has pinned nothing.
                vo.setDeletable(userCanDeleteAll || (userCanDeleteOwn && user != null && user.getUsername().equals(vo.getUserName())));
                vo.setEditable(userCanEditAll || (userCanEditOwn && user != null && user.getUsername().equals(vo.getUserName())));
                pinCommentsForView.add(vo);
            }
        }

        // descriptor is the panel's module descriptor, inherited from AbstractIssueTabPanel.
        actions.add(new PinCommentAction(descriptor, pinCommentsForView, avatarService, i18nHelper, projectConfigService, issue.getProjectId(), applicationProperties, permissionsService, jiraAuthenticationContext, issue));

        return actions;
    }

    /**
     * Uses the renderer configured for the comment field in this project and issue type's field
     * layout, so wiki markup or plain text render as in Jira's own comment list. Any failure, such
     * as a layout with no comment field item, is logged and yields an empty string, so one comment
     * cannot break the whole panel.
     */
    private String getWikiAsHtml(final Issue issue, final String wiki) {
        try {
            final FieldLayoutItem fieldLayoutItem = fieldLayoutManager.getFieldLayout(issue.getProjectObject(), issue.getIssueType().getId()).
                    getFieldLayoutItem("comment");
            return rendererManager.getRenderedContent(fieldLayoutItem.getRendererType(), wiki, issue.getIssueRenderContext());
        } catch (Exception e) {
            logger.error("Error parsing wiki text", e);
            return "";
        }
    }

    @Override
    public boolean showPanel(final Issue issue, final ApplicationUser user) {
        return licenseService.isAddonLicensed() && permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user);
    }
}
