/*
 * Checks two lifecycle jobs on a booted host: publishing an IssuePreDeleteEvent must clear the
 * deleted issue's comment and attachment pins while another issue's stay, and the permission
 * upgrade must grant the five pin permissions to both schemes present, once.
 */
package com.norrenix.pincomments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenix.pincomments.ao.services.PinAttachmentService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.norrenix.pincomments.utils.upgrade.UpgradeTaskPermissions;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssuePreDeleteEvent;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ofbiz.core.entity.GenericValue;

class LifecycleJobsTest extends HostedPlugin {

    @Test
    void deletingAnIssueRemovesItsPinsOnly() {
        final PinCommentService comments = host.bean(PinCommentService.class);
        final PinAttachmentService attachments = host.bean(PinAttachmentService.class);
        // A second issue with pins of both kinds proves the cleanup stays within the deleted
        // issue.
        final MutableIssue other = issueWithComment("Kept");
        comments.create(lastComment(issue).getId(), issue.getId(), "admin");
        attachments.create(10500L, issue.getId(), "admin");
        comments.create(lastComment(other).getId(), other.getId(), "admin");
        attachments.create(10501L, other.getId(), "admin");

        // publish calls the registered listeners on this thread before returning, so the checks
        // can follow at once.
        host.bean(EventPublisher.class).publish(new IssuePreDeleteEvent(issue));

        assertTrue(comments.getCommentsByIssueId(issue.getId()).isEmpty());
        assertTrue(attachments.getByIssueId(issue.getId()).isEmpty());
        assertEquals(1, comments.getCommentsByIssueId(other.getId()).size());
        assertEquals(1, attachments.getByIssueId(other.getId()).size());
    }

    @Test
    void theUpgradeGrantsThePinPermissionsInEverySchemeOnce() throws Exception {
        final PermissionSchemeManager schemes = host.bean(PermissionSchemeManager.class);
        final GenericValue added = schemes.createScheme("Another scheme");

        // The first run must report five items, the number of pin permission keys checked below,
        // and a second run none.
        assertEquals(5, host.bean(UpgradeTaskPermissions.class).doUpgrade().size());
        assertTrue(host.bean(UpgradeTaskPermissions.class).doUpgrade().isEmpty());

        for (final GenericValue scheme : List.of(schemes.getSchemes().get(0), added)) {
            for (final String key : List.of("PYC_CREATE", "PYC_EDIT_OWN", "PYC_EDIT_ALL", "PYC_DELETE_OWN", "PYC_DELETE_ALL")) {
                // Each scheme must end with exactly one applicationRole entry per key, so a
                // duplicate grant from the second run would fail here.
                assertEquals(List.of("applicationRole"), schemes.getPermissionSchemeEntries(
                        schemes.getSchemeObject((String) scheme.get("name")), new ProjectPermissionKey(key))
                        .stream().map(e -> e.getType()).toList());
            }
        }
    }
}
