/*
 * Issue tab action that renders an issue's pinned comments. It receives an already built list of
 * PinCommentVO along with the services it needs. populateVelocityParams flattens each VO into a
 * map of plain template values, adding avatar URLs for the pinning user and the comment author
 * when those users are present. It then supplies four category labels, taken from the project's
 * saved config or from i18n defaults. getTimePerformed returns null.
 */
package com.norrenix.pincomments.tabs;

import com.norrenix.pincomments.ao.services.ProjectConfigService;
import com.norrenix.pincomments.utils.PermissionsService;
import com.norrenix.pincomments.vo.PinCommentVO;
import com.norrenix.pincomments.vo.ProjectConfigVO;
import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinCommentAction extends AbstractIssueAction implements IssueAction {
    /**
     * The list order is kept in the template list built from it.
     */
    private final List<PinCommentVO> pinComments;
    private final AvatarService avatarService;
    private final I18nHelper i18nHelper;
    private final ProjectConfigService projectConfigService;
    /**
     * Used only to look up the project's category labels.
     */
    private final Long projectId;
    private final ApplicationProperties applicationProperties;
    private final PermissionsService permissionsService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final Issue issue;

    public PinCommentAction(IssueTabPanelModuleDescriptor descriptor, List<PinCommentVO> pinComments,
                            @JiraImport AvatarService avatarService, I18nHelper i18nHelper, @JiraComponent ProjectConfigService projectConfigService, Long projectId,
                            @JiraImport ApplicationProperties applicationProperties, PermissionsService permissionsService,
                            JiraAuthenticationContext jiraAuthenticationContext, Issue issue) {
        super(descriptor);
        this.pinComments = pinComments;
        this.avatarService = avatarService;
        this.i18nHelper = i18nHelper;
        this.projectConfigService = projectConfigService;
        this.projectId = projectId;
        this.applicationProperties = applicationProperties;
        this.permissionsService = permissionsService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issue = issue;
    }

    @Override
    public Date getTimePerformed() {
        // This action carries no time of its own and always returns null.
        return null;
    }

    @Override
    protected void populateVelocityParams(Map params) {
        // Base URL read from application properties for building links in the template.
        params.put("baseUrl", applicationProperties.getString("jira.baseurl"));
        List<Map<String, Object>> pinCommentsAsMaps = new ArrayList<>();
        for (PinCommentVO vo : pinComments) {
            // One new map per pinned comment, so the template reads plain keys in the same order
            // as the pinComments list.
            Map<String, Object> voMap = new HashMap<>();
            voMap.put("id", vo.getId());
            voMap.put("commentId", vo.getCommentId());
            voMap.put("userName", vo.getUserName());
            voMap.put("user", vo.getUser());

            // User keys are added only when the pinning user resolves; otherwise these keys are
            // absent from the map.
            if (vo.getUser() != null) {
                voMap.put("userUsername", vo.getUser().getUsername());
                voMap.put("userDisplayName", vo.getUser().getDisplayName());
                // Avatar URL is taken without a permission check, at small size.
                voMap.put("userAvatarUrl", avatarService.getAvatarUrlNoPermCheck(vo.getUser(), Avatar.Size.SMALL));
            }
            voMap.put("comment", vo.getComment());
            voMap.put("commentAsHtml", vo.getCommentAsHtml());
            voMap.put("commentDate", vo.getCommentDate());
            voMap.put("color", vo.getColor());
            voMap.put("editable", vo.isEditable());
            voMap.put("deletable", vo.isDeletable());
            voMap.put("pinDate", vo.getPinDate());
            // Both the comment and its author are null-checked, so author keys are absent when
            // either is missing.
            if (vo.getComment() != null && vo.getComment().getAuthorApplicationUser() != null) {
                voMap.put("commentAuthorUsername", vo.getComment().getAuthorApplicationUser().getUsername());
                voMap.put("commentAuthorDisplayName", vo.getComment().getAuthorApplicationUser().getDisplayName());
                voMap.put("commentAuthorAvatarUrl", avatarService.getAvatarUrlNoPermCheck(vo.getComment().getAuthorApplicationUser(), Avatar.Size.SMALL));
            }

            pinCommentsAsMaps.add(voMap);
        }
        params.put("pinComments", pinCommentsAsMaps);
        params.put("avatarService", avatarService);
        params.put("avatarSize", Avatar.Size.SMALL);
        params.put("i18n", i18nHelper);
        // A null result means the project has no saved labels, and all four labels then fall back
        // to i18n defaults.
        ProjectConfigVO pc = projectConfigService.findByProjectId(projectId);
        if (pc != null) {
            params.put("redc", pc.getRedc());
            params.put("greenc", pc.getGreenc());
            params.put("yellowc", pc.getYellowc());
            params.put("defaultc", pc.getDefaultc());
        } else {
            // Default labels are looked up in the current user's language through I18nHelper.
            params.put("redc", i18nHelper.getText("com.norrenix.pincomments.pinned.red.cat"));
            params.put("greenc", i18nHelper.getText("com.norrenix.pincomments.pinned.green.cat"));
            params.put("yellowc", i18nHelper.getText("com.norrenix.pincomments.pinned.yellow.cat"));
            params.put("defaultc", i18nHelper.getText("com.norrenix.pincomments.pinned.default.cat"));
        }
    }
}
