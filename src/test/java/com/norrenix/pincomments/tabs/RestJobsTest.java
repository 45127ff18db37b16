/*
 * Exercises the REST resource over HTTP through call: pinning, recolouring and unpinning comments,
 * pinning attachments, and the refusals. A missing licence or right gives 403, a comment of
 * another issue or an unknown pin gives 400, and refused writes store nothing.
 */
package com.norrenix.pincomments.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenix.pincomments.HostedPlugin;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.norrenix.pincomments.utils.Permissions;
import com.norrenix.pincomments.vo.PinCommentVO;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.upm.api.license.entity.LicenseError;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

class RestJobsTest extends HostedPlugin {

    private HttpResponse<String> pin(final long commentId, final String user) throws Exception {
        // The comment goes in as its DOM id, comment-<id>, and the issue by its key.
        return call("POST", "", "{\"issue\":\"DEMO-1\",\"comment\":\"comment-" + commentId + "\"}", user);
    }

    private List<PinCommentVO> pins() {
        return host.bean(PinCommentService.class).getCommentsByIssueId(issue.getId());
    }

    @Test
    void pinRecolourAndUnpinAComment() throws Exception {
        license(null);
        final long commentId = lastComment(issue).getId();

        assertEquals(200, pin(commentId, "admin").statusCode());
        assertEquals(commentId, pins().get(0).getCommentId());
        // Recolour and unpin address the pin by this id, not by the comment id.
        final int pinId = pins().get(0).getId();

        // PUT to the root path recolours the pin named by id.
        assertEquals(200, call("PUT", "", "{\"issue\":\"DEMO-1\",\"id\":" + pinId + ",\"color\":\"red\"}", "admin").statusCode());
        assertEquals("red", pins().get(0).getColor());

        assertEquals(200, call("DELETE", "issues/DEMO-1/pins/" + pinId, null, "admin").statusCode());
        assertTrue(pins().isEmpty());
    }

    @Test
    void mayPinAnswersTrueForAUserWithTheRightAndFalseWithout() throws Exception {
        // No licence is installed, so this check runs without one; a refusal answers 403 with the
        // body false.
        final HttpResponse<String> granted = call("GET", "issues/DEMO-1/issuePermissions", null, "fred");
        assertEquals(200, granted.statusCode());
        assertEquals("true", granted.body());
        revoke("PYC_CREATE");
        final HttpResponse<String> refused = call("GET", "issues/DEMO-1/issuePermissions", null, "fred");
        assertEquals(403, refused.statusCode());
        assertEquals("false", refused.body());
    }

    @Test
    void pinListAndUnpinAnAttachment() throws Exception {
        license(null);
        assertEquals(200, call("POST", "attachment", "{\"issue\":\"DEMO-1\",\"attachmentId\":10500}", "admin").statusCode());
        assertEquals(200, call("POST", "attachment", "{\"issue\":\"DEMO-1\",\"attachmentId\":10501}", "fred").statusCode());

        // Attachment ids list newest pin first as a JSON array; spaces are dropped before
        // comparing.
        assertEquals("[10501,10500]", call("GET", "attachment?issue=DEMO-1", null, "admin").body().replace(" ", ""));

        // The unpin path ends with the attachment id, 10500, not a pin id.
        assertEquals(200, call("DELETE", "attachment/issues/DEMO-1/pins/10500", null, "admin").statusCode());
        assertEquals("[10501]", call("GET", "attachment?issue=DEMO-1", null, "admin").body());
    }

    @Test
    void writesWithoutAValidLicenceAreRefused() throws Exception {
        final long commentId = lastComment(issue).getId();
        // No licence is installed yet, so even admin is refused.
        final HttpResponse<String> unlicensed = pin(commentId, "admin");
        assertEquals(403, unlicensed.statusCode());
        assertTrue(unlicensed.body().contains("This app has no valid licence."));

        license(LicenseError.EXPIRED);
        final HttpResponse<String> expired = call("POST", "attachment", "{\"issue\":\"DEMO-1\",\"attachmentId\":10500}", "admin");
        assertEquals(403, expired.statusCode());
        assertTrue(expired.body().contains("This app has no valid licence."));
        // The refused comment pin left nothing stored.
        assertTrue(pins().isEmpty());
    }

    @Test
    void aCommentOfAnotherIssueOrAnUnknownPinIsABadRequest() throws Exception {
        license(null);
        final MutableIssue other = issueWithComment("Elsewhere");
        // A comment of another issue cannot be pinned to DEMO-1, and pin 999 does not exist; both
        // give 400.
        assertEquals(400, pin(lastComment(other).getId(), "admin").statusCode());
        assertEquals(400, call("DELETE", "issues/DEMO-1/pins/999", null, "admin").statusCode());
        assertTrue(pins().isEmpty());
    }

    @Test
    void aUserWithoutTheCreateRightCannotPin() throws Exception {
        license(null);
        revoke("PYC_CREATE");
        final HttpResponse<String> response = pin(lastComment(issue).getId(), "fred");
        assertEquals(403, response.statusCode());
        assertTrue(response.body().contains("You may not pin comments in this issue."));
    }

    @Test
    void ownEditAndDeleteRightsHoldOnlyForWhoPinned() throws Exception {
        license(null);
        // Only the own-pin rights remain, so fred, who did not pin, may neither recolour nor
        // delete admin's pin.
        revoke("PYC_EDIT_ALL");
        revoke("PYC_DELETE_ALL");
        assertEquals(200, pin(lastComment(issue).getId(), "admin").statusCode());
        final int pinId = pins().get(0).getId();

        assertEquals(403, call("PUT", "", "{\"issue\":\"DEMO-1\",\"id\":" + pinId + ",\"color\":\"red\"}", "fred").statusCode());
        assertEquals(403, call("DELETE", "issues/DEMO-1/pins/" + pinId, null, "fred").statusCode());
        final PermissionSchemeManager schemes = host.bean(PermissionSchemeManager.class);
        // A group entry with no group name grants to anyone, anonymous included, yet the anonymous
        // delete still gets 403 because the pin is admin's.
        schemes.createSchemeEntity(schemes.getSchemes().get(0), new SchemeEntity("group", null, ProjectPermissions.BROWSE_PROJECTS));
        schemes.createSchemeEntity(schemes.getSchemes().get(0), new SchemeEntity("group", null, Permissions.PYC_DELETE_OWN));
        assertEquals(403, call("DELETE", "issues/DEMO-1/pins/" + pinId, null, null).statusCode());
        logIn(null);
        // With nobody logged in, the tab still shows the pinned comment now that anonymous
        // browsing is granted.
        assertTrue(host.bean(TabController.class).getActions(issue, null).get(0).getHtml().contains(lastComment(issue).getBody()));
        // admin pinned it, so the own rights let admin recolour and unpin.
        assertEquals(200, call("PUT", "", "{\"issue\":\"DEMO-1\",\"id\":" + pinId + ",\"color\":\"red\"}", "admin").statusCode());
        assertEquals(200, call("DELETE", "issues/DEMO-1/pins/" + pinId, null, "admin").statusCode());
    }
}
