/*
 * Serves the REST endpoints that create, recolor and remove pins on Jira issue comments, plus a
 * check of whether the current user may pin in an issue. Each changing endpoint follows the same
 * sequence: license check, permission check through PermissionsService, issue lookup, then a call
 * into PinCommentService, which does the storing. Outcomes become HTTP statuses: 200 on success,
 * 403 for a missing permission or any ValidationException, and 400 with a localized message,
 * sometimes followed by the exception text, for bad input or any other failure. The class holds no
 * mutable state; every field is an injected collaborator.
 */
package com.norrenix.pincomments.tabs;

import com.norrenix.pincomments.ao.PinCommentAO;
import com.norrenix.pincomments.ao.services.LicenseService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.norrenix.pincomments.utils.Permissions;
import com.norrenix.pincomments.utils.PermissionsService;
import com.norrenix.pincomments.vo.PinCommentRestEntity;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import jakarta.validation.ValidationException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * POST and PUT are bound to the resource root and read the pin data from the JSON body, while GET
 * and DELETE take the issue key and pin id from path segments.
 */
@Component
@Path("/")
public class PinCommentRestController {

    private static final Logger logger = LoggerFactory.getLogger(PinCommentRestController.class);

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final IssueManager issueManager;
    private final PinCommentService pinCommentService;
    private final CommentManager commentManager;
    private final LicenseService licenseService;
    private final PermissionsService permissionsService;
    private final I18nHelper i18nHelper;

    /**
     * Bundle keys resolved through i18nHelper.getText to build response bodies; the
     * create-permission key is written inline in pinComment instead of held here.
     */
    private static final String NO_LICENSE = "com.norrenix.pincomments.no-license";
    private static final String ERROR_PINNING = "com.norrenix.pincomments.controller.error-pinning";
    private static final String ERROR_EDIT_PERMISSION = "com.norrenix.pincomments.controller.no-permission-to-edit-comment";
    private static final String ERROR_CONTROLLER = "com.norrenix.pincomments.controller.error";
    private static final String ERROR_DELETE_PERMISSION = "com.norrenix.pincomments.controller.no-permission-to-delete-comment";
    private static final String ERROR_REMOVING_PIN = "com.norrenix.pincomments.controller.error-removing-pin";


    @Autowired
    public PinCommentRestController(
            @JiraImport final JiraAuthenticationContext jiraAuthenticationContext,
            @JiraImport final IssueManager issueManager,
            @JiraComponent final PinCommentService pinCommentService,
            @JiraImport final CommentManager commentManager,
            @JiraComponent final LicenseService licenseService,
            @JiraComponent PermissionsService permissionsService,
            final I18nHelper i18nHelper) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueManager = issueManager;
        this.pinCommentService = pinCommentService;
        this.commentManager = commentManager;
        this.licenseService = licenseService;
        this.permissionsService = permissionsService;
        this.i18nHelper = i18nHelper;
    }

    /**
     * Pins a comment for the logged-in user. The permission check runs before the issue and
     * comment are loaded, so a user without pin rights gets 403 even for an issue key that does
     * not exist.
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response pinComment(final PinCommentRestEntity vo) {
        logger.debug("pin comment {}", vo);
        try {
            licenseService.checkIfUserHasLicense();

            if (!permissionsService.userHasPinCreatePermissionInIssue(vo.getIssue())) {
                return Response.status(Response.Status.FORBIDDEN)
                        .entity(i18nHelper.getText("com.norrenix.pincomments.controller.no-permission-to-create-comment"))
                        .build();
            }

            Issue issue = issueManager.getIssueObject(vo.getIssue());
            // The client sends the comment's element id, such as "comment-10231", and getCommentId
            // turns it into 10231 for the lookup.
            Comment comment = commentManager.getCommentById(getCommentId(vo.getComment()));

            // Rejects a missing issue, a missing comment, or a comment from another issue; for
            // example issue id 100 with a comment whose issue id is 200 returns 400.
            if (issue == null || comment == null || comment.getIssue() == null
                    || !issue.getId().equals(comment.getIssue().getId())) {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(i18nHelper.getText(ERROR_PINNING))
                        .build();
            }

            // The pin stores the pinner's username, which TabController later compares with the
            // viewer to grant "own" edit and delete rights.
            pinCommentService.create(comment.getId(), issue.getId(), jiraAuthenticationContext.getLoggedInUser().getUsername());
            return Response.status(Response.Status.OK).build();
        } catch (ValidationException e) {
            return Response.status(Response.Status.FORBIDDEN).entity(i18nHelper.getText(NO_LICENSE)).build();
        } catch (Exception e) {
            logger.error("Error creating pin comment", e);
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    i18nHelper.getText(ERROR_PINNING) + e.getMessage()
            ).build();
        }
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/issues/{issueKey}/issuePermissions")
    public Response hasPinCreatePermission(@PathParam("issueKey") final String issueKey) {
        if (permissionsService.userHasPinCreatePermissionInIssue(issueKey)) {
            return Response.status(Response.Status.OK).entity(true).build();
        } else {
            return Response.status(Response.Status.FORBIDDEN).entity(false).build();
        }
    }

    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response updateColor(final PinCommentRestEntity vo) {
        logger.debug("pin comment {}", vo);
        try {
            licenseService.checkIfUserHasLicense();
            Issue issue = issueManager.getIssueObject(vo.getIssue());

            ProjectPermissionKey[] permissionsToCheck = { Permissions.PYC_EDIT_ALL, Permissions.PYC_EDIT_OWN };
            if (!permissionsService.userHasPinPermission(vo.getId(), issue, permissionsToCheck)) {
                return Response.status(Response.Status.FORBIDDEN)
                        .entity(i18nHelper.getText(ERROR_EDIT_PERMISSION))
                        .build();
            }

            pinCommentService.updateColor(vo.getId(), issue.getId(), vo.getColor());
            return Response.status(Response.Status.OK).build();
        } catch (ValidationException e) {
            return Response.status(Response.Status.FORBIDDEN).entity(i18nHelper.getText(NO_LICENSE)).build();
        } catch (Exception e) {
            logger.error("Error creating pin comment", e);
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    i18nHelper.getText(ERROR_CONTROLLER) + e.getMessage()
            ).build();
        }
    }

    @DELETE
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/issues/{issueKey}/pins/{pinId}")
    public Response removePin(@PathParam("pinId") final int pinId) {
        logger.debug("unpin comment {}", pinId);
        try {
            licenseService.checkIfUserHasLicense();

            PinCommentAO[] pinCommentAOS = pinCommentService.findById(pinId);
            // Only the first element of the array is read; when no pin has that id the index
            // throws, and the request ends as 400 with the removing-pin message.
            Issue issue = issueManager.getIssueObject(pinCommentAOS[0].getIssueId());

            ProjectPermissionKey[] permissionsToCheck = { Permissions.PYC_DELETE_ALL, Permissions.PYC_DELETE_OWN };
            if (!permissionsService.userHasPinPermission(pinId, issue, permissionsToCheck)) {
                return Response.status(Response.Status.FORBIDDEN)
                        .entity(i18nHelper.getText(ERROR_DELETE_PERMISSION))
                        .build();
            }

            pinCommentService.delete(pinId, issue.getId());
            return Response.status(Response.Status.OK).build();
        } catch (ValidationException e) {
            return Response.status(Response.Status.FORBIDDEN).entity(i18nHelper.getText(NO_LICENSE)).build();
        } catch (Exception e) {
            logger.error("Error removing pin comment", e);
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    i18nHelper.getText(ERROR_REMOVING_PIN) + e.getMessage()
            ).build();
        }
    }

    /**
     * Removes every "comment-" occurrence and parses the rest as a long; a null id throws
     * NullPointerException and leftover non-digits throw NumberFormatException, both of which
     * pinComment reports as 400.
     */
    private Long getCommentId(final String id) {
        return Long.valueOf(id.replace("comment-", ""));
    }
}
