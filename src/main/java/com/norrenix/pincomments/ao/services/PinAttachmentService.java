/*
 * Stores pinned attachments as active-object rows that hold the attachment id, issue id, user,
 * date and color. create writes a row only when no row for that attachment id exists yet.
 * Issue-wide reads return the newest 100 rows by pin date, and both getByIssueId and
 * deleteAllFromIssue use that read. delete and updateColor target rows by attachment id and issue
 * id together, with no limit, and act on the first match only.
 */
package com.norrenix.pincomments.ao.services;

import com.norrenix.pincomments.ao.PinAttachmentAO;
import com.norrenix.pincomments.vo.PinAttachmentVO;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PinAttachmentService class
 *
 */
@Service
public class PinAttachmentService {

    /**
     * Row cap on the issue and user queries; for example, an issue with 120 pins lists only its
     * 100 newest.
     */
    private static final int MAX_QUERY = 100;

    private static final Logger logger = LoggerFactory.getLogger(PinAttachmentService.class);

    private final ActiveObjects ao;

    /**
     *
     * @param ao ActiveObjects
     */
    @Autowired
    public PinAttachmentService(@ComponentImport final ActiveObjects ao) {
        this.ao = ao;
    }

    /**
     * Pin an attachment
     */
    public void create(final Long attachmentId, final Long issueId,
                       final String userName) {
        // Null ids fail with NullPointerException before any query runs.
        Objects.requireNonNull(attachmentId);
        Objects.requireNonNull(issueId);

        // The duplicate check uses the attachment id alone, so a second pin of the same attachment
        // keeps the first row's user and date and only logs a warning.
        if (findByAttachmentId(attachmentId).length == 0) {
            final PinAttachmentAO pin =
                    ao.create(PinAttachmentAO.class);
            // No color is set here, so a new pin keeps the column's default color until
            // updateColor runs.
            pin.setPinDate(new Date());
            pin.setUser(userName);
            pin.setAttachmentId(attachmentId);
            pin.setIssueId(issueId);

            pin.save();
        } else {
            logger.warn("This attachment was already pinned. Attachment Id {}", attachmentId);
        }
    }

    /**
     * findByAttachmentId
     * @param attachmentId Attachment id
     * @return PinAttachmentAO[]
     */
    private PinAttachmentAO[] findByAttachmentId(final Long attachmentId) {
        return ao.find(PinAttachmentAO.class, "ATTACHMENT_ID = ?", attachmentId);
    }

    /**
     * findByIssueId
     *
     * @param issueId
     * @return PinAttachmentAO[]
     */
    private PinAttachmentAO[] findByIssueId(final Long issueId) {
        // Sorted newest first, so the 100-row cap keeps the most recent pins.
        return ao.find(PinAttachmentAO.class, Query.select()
                .limit(MAX_QUERY)
                .where("ISSUE_ID = ?", issueId)
                .order("PIN_DATE desc"));
    }

    /**
     * findById
     * @param pinId
     * @return PinAttachmentAO[]
     */
    public PinAttachmentAO[] findById(final int pinId) {
        return ao.find(PinAttachmentAO.class, Query.select()
                .limit(MAX_QUERY)
                .where("ATTACHMENT_ID = ?", pinId)
                .order("PIN_DATE desc"));
    }

    /**
     * find By User
     *
     * @param id Attachment id
     * @param username Pin user
     * @return PinAttachmentAO[]
     */
    public PinAttachmentAO[] findByUser(final int id, final String username) {
        return ao.find(PinAttachmentAO.class, Query.select()
                .limit(MAX_QUERY)
                .where("ATTACHMENT_ID = ? AND USER = ?", id, username)
                .order("PIN_DATE desc"));
    }

    /**
     * findByAttachmentIdAndIssueId
     *
     * @param id Attachment Id
     * @param issueId Issue Id
     * @return PinAttachmentAO[]
     */
    private PinAttachmentAO[] findByAttachmentIdAndIssueId(final int id, final Long issueId) {
        // No limit or order, so callers get every matching row in whatever order the database
        // returns.
        return ao.find(PinAttachmentAO.class, Query.select()
                .where("ATTACHMENT_ID = ? AND ISSUE_ID = ?", id, issueId));
    }

    /**
     * getByIssueId
     *
     * @param issueId Issue Id
     * @return list of PinAttachmentVO
     */
    public List<PinAttachmentVO> getByIssueId(Long issueId) {
        return getVOs(findByIssueId(issueId));
    }

    /**
     * getVOs
     *
     * @param items PinAttachmentAO items
     * @return list of PinAttachmentVO
     */
    private List<PinAttachmentVO> getVOs(final PinAttachmentAO[] items) {
        final List<PinAttachmentVO> vos = new ArrayList<>();

        // An empty or null array yields an empty list, never null.
        if (items != null) {
            for (final PinAttachmentAO item : items) {
                final PinAttachmentVO vo = new PinAttachmentVO();
                // The VO id is the row's own primary key, not the attachment id, and the notes are
                // not copied.
                vo.setId(item.getID());
                vo.setUserName(item.getUser());
                vo.setPinDate(item.getPinDate());
                vo.setColor(item.getColor());
                vo.setAttachmentId(item.getAttachmentId());
                vos.add(vo);
            }
        }
        return vos;
    }

    /**
     * deleteAllFromIssue
     * @param issueId Issue Id
     */
    public void deleteAllFromIssue(final Long issueId) {
        // Only the rows the capped issue query returns are removed, up to 100 per call.
        final PinAttachmentAO[] items = findByIssueId(issueId);

        if (items != null) {
            Arrays.stream(items).forEach(ao::delete);
        }
    }

    /**
     * delete
     * @param id ID of attachment
     * @param issueId Issue ID
     */
    public void delete(final int id, final Long issueId) {
        // Removes only the first matching row; when nothing matches, nothing happens.
        Arrays.stream(findByAttachmentIdAndIssueId(id, issueId)).findFirst().ifPresent(ao::delete);
    }

    /**
     * update color
     * @param id Id
     * @param issueId IssueId
     * @param color Color
     */
    public void updateColor(final int id, final Long issueId, final String color) {
        final PinAttachmentAO[] entities = findByAttachmentIdAndIssueId(id, issueId);
        // An unmatched id and issue pair is silently ignored.
        if (entities.length > 0) {
            final PinAttachmentAO entity = entities[0];
            entity.setColor(color);
            entity.save();
        }

    }

}
