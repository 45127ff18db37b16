/*
 * Shows an issue's most recent comment as a calculated custom field, rendered to HTML.
 * getValueFromIssue and getVelocityParameters both fetch the last comment from CommentManager and
 * pass its body through getWikiAsHtml. getWikiAsHtml renders the body with the renderer configured
 * for the "comment" field in the issue's field layout. The view parameters also carry the license
 * flag, base URL, avatar service and the comment itself for the template. Both string conversion
 * methods return null for any input.
 */
package com.norrenix.pincomments.customfields;

import com.norrenix.pincomments.ao.services.LicenseService;
import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LastCommentCF extends CalculatedCFType<String, String> {
    private static final Logger logger = LoggerFactory.getLogger(LastCommentCF.class);

    private final CommentManager commentManager;
    private final AvatarService avatarService;
    private final LicenseService licenseService;

    protected LastCommentCF(
            @JiraImport CommentManager commentManager,
            @JiraImport AvatarService avatarService,
            @JiraComponent LicenseService licenseService) {
        this.commentManager = commentManager;
        this.avatarService = avatarService;
        this.licenseService = licenseService;
    }

    @Override
    public String getValueFromIssue(CustomField field, Issue issue) {
        // No comments on the issue gives null here, and the field value is then null.
        Comment lastComment = commentManager.getLastComment(issue);

        // Convert Markup to html
        if (lastComment != null)
            return getWikiAsHtml(issue, lastComment.getBody());
        return null;
    }

    /**
     * Starts from the raw markup, so any rendering failure returns the unrendered text instead of
     * failing the field; errors are only logged.
     */
    private String getWikiAsHtml(Issue issue, String wiki) {
        String descHtml = wiki;
        try {
            // The renderer type comes from the comment field's layout item for this issue's
            // project and issue type, so the body renders the same way as the issue's own
            // comments.
            FieldLayoutItem fieldLayoutItem = ComponentAccessor.getFieldLayoutManager()
                    .getFieldLayout(issue.getProjectObject(), issue.getIssueTypeId()).getFieldLayoutItem("comment");
            descHtml = ComponentAccessor.getRendererManager()
                    .getRenderedContent(fieldLayoutItem.getRendererType(),
                            wiki, issue.getIssueRenderContext());
        } catch (Exception e) {
            logger.error("Error generating html", e);
        }
        return descHtml;
    }

    @Override
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        Map<String, Object> parameters = super.getVelocityParameters(issue, field, fieldLayoutItem);

        // With a null issue only the base parameters from the superclass are returned.
        if (issue != null) {
            Comment lastComment = commentManager.getLastComment(issue);

            // Set before the comment check, so the template gets the license flag even when the
            // issue has no comments.
            parameters.put("validLicense", licenseService.isAddonLicensed());

            // Convert Markup to html
            if (lastComment != null) {
                parameters.put("baseUrl", ComponentAccessor.getApplicationProperties().getString("jira.baseurl"));
                parameters.put("avatarService", avatarService);
                parameters.put("avatarSize", Avatar.Size.SMALL);
                parameters.put("comment", lastComment);
                parameters.put("commentAsHtml", getWikiAsHtml(issue, lastComment.getBody()));
                // "value" carries the comment id here, not the rendered text that
                // getValueFromIssue returns.
                parameters.put("value", lastComment.getId());
                parameters.put("fieldId", field.getId());
            }
        }
        return parameters;
    }

    /**
     * Returns null for every input string.
     */
    @Override
    public String getSingularObjectFromString(String s) throws FieldValidationException {
        return null;
    }

    /**
     * Returns null for every value.
     */
    @Override
    public String getStringFromSingularObject(String s) {
        return null;
    }
}
