/*
 * A workflow post function that, on a transition, pins the issue's most recent comment with the
 * colour from the function's category argument. It does nothing when the add-on is unlicensed or
 * the issue has no comments. An existing pin for that comment is updated, and otherwise a new one
 * is created.
 */
package com.norrenix.pincomments.workflow.postfunctions;

import com.norrenix.pincomments.ao.PinCommentAO;
import com.norrenix.pincomments.ao.services.LicenseService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.norrenix.pincomments.vo.PinCommentVO;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.opensymphony.module.propertyset.PropertySet;

import jakarta.inject.Inject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PinCommentPostfunction extends AbstractJiraFunctionProvider {

    @JiraImport
    private final CommentManager commentManager;

    @JiraComponent
    private final PinCommentService pinCommentService;

    @JiraComponent
    private final LicenseService licenseService;

    private static final Logger logger = LoggerFactory.getLogger(PinCommentPostfunction.class);

    @Inject
    public PinCommentPostfunction(CommentManager commentManager,PinCommentService pinCommentService, LicenseService licenseService) {
        this.commentManager = commentManager;
        this.pinCommentService = pinCommentService;
        this.licenseService = licenseService;
    }

    public void execute(Map transientVars, Map args, PropertySet ps) {
        // Without a license it returns silently, with no log entry and no pin.
        if (!licenseService.isAddonLicensed()) return;

        // Get last comment
        Issue issue = this.getIssueForComments(transientVars);
        logger.info("Adding last comment as pin for issue {}", issue);
        // This is null when the issue has no comments, in which case nothing is written.
        Comment comment = this.commentManager.getLastComment(issue);
        if(comment != null){
            // The value is read from the arguments the factory saved under the same key and passed
            // to setColor as is, so it is null if the argument is absent.
            String pinColor = (String) args.get(PinCommentPostfunctionFactory.CATEGORY);
            try {
                PinCommentAO[] pinCommentAOS = this.pinCommentService.findByCommentId(comment.getId());
                // If a pin already exists for the comment, the first one is updated
                PinCommentVO vo = new PinCommentVO();
                vo.setColor(pinColor);
                vo.setCommentId(comment.getId());
                // The caller is resolved inside the try, so a failure to get them is logged like
                // the other errors rather than thrown.
                vo.setUserName(getCallerUsername(transientVars,args));
                vo.setIssueId(issue.getId());
                if (pinCommentAOS.length > 0) {
                    // Only the first match is updated; any further pins for the same comment are
                    // left unchanged.
                    this.pinCommentService.update(pinCommentAOS[0], vo);
                } else {
                    pinCommentService.create(vo);
                }
            } catch (Exception e) {
                // The error is not rethrown, so execute returns normally even when no pin was
                // written.
                logger.error("Error creating pin", e);
            }
        }
    }

    /**
     * A protected hook that delegates to getIssue, so a subclass can change where the issue comes
     * from.
     */
    protected MutableIssue getIssueForComments(Map<String, Object> transientVars) {
        return this.getIssue(transientVars);
    }

    protected String getCallerUsername(Map<String, Object> transientVars, Map<String, Object> args){
        return getCallerUserFromArgs(transientVars, args).getUsername();
    }
}
