/*
 * REST resource under /attachment for pinning attachments to issues, unpinning them and listing
 * pinned attachment ids. Every endpoint first calls checkIfUserHasLicense. A ValidationException
 * becomes a 403 with the no-license text, and any other exception becomes a 400 with localized
 * error text followed by the exception message. A PermissionsService check then runs before
 * PinAttachmentService is called. Issues are resolved by key for pinning and listing, and from the
 * stored pin record for removal.
 */
package com.norrenix.pincomments.tabs;

import com.norrenix.pincomments.ao.PinAttachmentAO;
import com.norrenix.pincomments.ao.services.LicenseService;
import com.norrenix.pincomments.ao.services.PinAttachmentService;
import com.norrenix.pincomments.utils.Permissions;
import com.norrenix.pincomments.utils.PermissionsService;
import com.norrenix.pincomments.vo.PinAttachmentVO;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.permission.ProjectPermissions;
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
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
@Path("/attachment")
public class PinAttachmentRestController {
    private final static Logger logger = LoggerFactory.getLogger(PinAttachmentRestController.class);

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final IssueManager issueManager;
    private final PermissionsService permissionsService;
    private final PinAttachmentService pinAttachmentService;
    private final LicenseService licenseService;
    private final I18nHelper i18nHelper;

    /**
     * Message keys resolved through I18nHelper when building error bodies.
     */
    private static final String NO_LICENSE = "com.norrenix.pincomments.no-license";
    private static final String ERROR_PINNING = "com.norrenix.pincomments.controller.error-pinning";
    private static final String ERROR_REMOVING_PIN = "com.norrenix.pincomments.controller.error-removing-pin";
    private static final String ERROR_GETTING_PIN = "com.norrenix.pincomments.controller.error-getting-pins";
    private static final String ERROR_DELETING_ATTACHMENT = "com.norrenix.pincomments.controller.no-permission-to-delete-attachment";
    private static final String ERROR_PINNING_ATTACHMENT = "com.norrenix.pincomments.controller.no-permission-to-create-attachment";

    @Autowired
    public PinAttachmentRestController(@JiraImport JiraAuthenticationContext jiraAuthenticationContext,
                                       @JiraImport IssueManager issueManager,
                                       @JiraComponent PermissionsService permissionsService,
                                       @JiraComponent PinAttachmentService pinAttachmentService,
                                       @JiraComponent LicenseService licenseService,
                                       I18nHelper i18nHelper) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueManager = issueManager;
        this.permissionsService = permissionsService;
        this.pinAttachmentService = pinAttachmentService;
        this.licenseService = licenseService;
        this.i18nHelper = i18nHelper;
    }

    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    public Response pinAttachment(PinAttachmentVO vo) {
        logger.debug("pin attachment {}", vo);
        try {
            // A ValidationException thrown by this check is turned into a 403 by the first catch.
            licenseService.checkIfUserHasLicense();

            // The permission check uses the issue key from the request body, and the same key is
            // then used to load the issue.
            if (!permissionsService.userHasPinCreatePermissionInIssue(vo.getIssue())) {
                return Response.status(Response.Status.FORBIDDEN).entity(
                        i18nHelper.getText(ERROR_PINNING_ATTACHMENT)).build();
            }

            // If no issue has this key, the null result makes getId throw below, and the generic
            // handler answers 400.
            Issue issue = issueManager.getIssueObject(vo.getIssue());

            // The pin is recorded with the attachment id, the issue's numeric id and the calling
            // user's username.
            pinAttachmentService.create(vo.getAttachmentId(), issue.getId(), jiraAuthenticationContext.getLoggedInUser().getUsername());
            return Response.status(Response.Status.OK).build();
        } catch (ValidationException ve) {
            return Response.status(Response.Status.FORBIDDEN).entity(i18nHelper.getText(NO_LICENSE)).build();
        } catch (Exception e) {
            logger.error("Error creating pin comment", e);
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    i18nHelper.getText(ERROR_PINNING) + e.getMessage()).build();
        }
    }

    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @DELETE
    @Path("/issues/{issueKey}/pins/{pinId}")
    public Response removePin(@PathParam("pinId") int pinId) {
        logger.debug("unpin attachment {}", pinId);
        try {
            licenseService.checkIfUserHasLicense();

            // An empty result makes the [0] access throw, which the generic handler turns into a
            // 400.
            PinAttachmentAO[] pinAttachmentAOS = pinAttachmentService.findById(pinId);
            Issue issue = issueManager.getIssueObject(pinAttachmentAOS[0].getIssueId());

            // Both delete permission keys go to the check together with the pin id and the issue
            // resolved from the pin record.
            ProjectPermissionKey[] permissionsToCheck = {Permissions.PYC_DELETE_ALL, Permissions.PYC_DELETE_OWN};
            if (!permissionsService.userHasPinPermission(pinId, issue, permissionsToCheck)) {
                return Response.status(Response.Status.FORBIDDEN).entity(
                        i18nHelper.getText(ERROR_DELETING_ATTACHMENT)).build();
            }
            // Deletion uses the pin id together with the issue id read from the pin record.
            pinAttachmentService.delete(pinId, issue.getId());
            return Response.status(Response.Status.OK).build();
        } catch (ValidationException ve) {
            return Response.status(Response.Status.FORBIDDEN).entity(i18nHelper.getText(NO_LICENSE)).build();
        } catch (Exception e) {
            logger.error("Error removing pin attachment", e);
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    i18nHelper.getText(ERROR_REMOVING_PIN) + e.getMessage()).build();
        }
    }

    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    public Response getPins(@QueryParam("issue") String issueId) {
        logger.debug("view pin attachments {}", issueId);
        try {
            licenseService.checkIfUserHasLicense();

            Issue issue = issueManager.getIssueByCurrentKey(issueId);

            // Viewing pins needs Browse Projects on the issue; a refusal returns 403 with no body.
            if (!permissionsService.currentUserHasPinPermissionTo(ProjectPermissions.BROWSE_PROJECTS, issue)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            // Only attachment ids are returned, e.g. pins on attachments 10 and 12 give the JSON
            // list [10, 12].
            List<PinAttachmentVO> pins = pinAttachmentService.getByIssueId(issue.getId());
            return Response.status(Response.Status.OK).entity(
                    pins.stream()
                            .map(PinAttachmentVO::getAttachmentId)
                            .collect(Collectors.toList())).build();
        } catch (ValidationException ve) {
            return Response.status(Response.Status.FORBIDDEN).entity(i18nHelper.getText(NO_LICENSE)).build();
        } catch (Exception e) {
            logger.error("Error getting pin attachments", e);
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    i18nHelper.getText(ERROR_GETTING_PIN) + e.getMessage()).build();
        }
    }
}
