/*
 * Tests PinCommentService alone on its own in-memory ActiveObjects database, without the host:
 * pinning a comment twice keeps the first pin, and an issue's pins list newest first.
 */
package com.norrenix.pincomments.ao.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.norrenix.pincomments.ao.PinCommentAO;
import com.norrenix.pincomments.vo.PinCommentVO;

import java.util.List;

import org.junit.jupiter.api.Test;

class PinCommentServiceTest {

    @Test
    void aCommentIsPinnedOnceAndAnIssuesPinsComeNewestFirst() throws Exception {
        final ActiveObjects ao = new ActiveObjects("servicetest");
        ao.migrate(PinCommentAO.class);
        final PinCommentService service = new PinCommentService(ao);

        service.create(10200L, 10000L, "admin");
        // The pause gives the two pins distinct pin dates, so time decides the newest-first order.
        Thread.sleep(20);
        service.create(10201L, 10000L, "fred");
        service.create(10200L, 10000L, "fred");

        final List<PinCommentVO> pins = service.getCommentsByIssueId(10000L);
        assertEquals(List.of(10201L, 10200L), pins.stream().map(PinCommentVO::getCommentId).toList());
        assertEquals("admin", pins.get(1).getUserName());
    }
}
