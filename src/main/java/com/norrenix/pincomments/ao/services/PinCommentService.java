package com.norrenix.pincomments.ao.services;

import com.norrenix.pincomments.ao.PinCommentAO;
import com.norrenix.pincomments.vo.PinCommentVO;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PinCommentService class
 *
 */
@Service
public class PinCommentService {

    /**
     * Caps the issue queries: at most 100 pins, newest first.
     */
    private static final int MAX_QUERY = 100;

    private static final Logger logger = LoggerFactory.getLogger(PinCommentService.class);

    private final ActiveObjects ao;

    /**
     *
     * @param ao ActiveObjects
     */
    @Autowired
    public PinCommentService(@ComponentImport final ActiveObjects ao) {
        this.ao = ao;
    }

    /**
     * Create a comment
     * @param commentId
     * @param issueId
     * @param userName
     */
    public void create(final Long commentId,
                       final Long issueId,
                       final String userName) {
        Objects.requireNonNull(commentId);
        Objects.requireNonNull(issueId);

        // A comment id that already has a pin is logged and skipped, so each comment has at most
        // one pin from this method.
        if (findByCommentId(commentId).length == 0) {
            final PinCommentAO pin =
                    ao.create(PinCommentAO.class);
            pin.setPinDate(new Date());
            pin.setUser(userName);
            pin.setCommentId(commentId);
            pin.setIssueId(issueId);

            pin.save();
        } else {
            logger.warn("This comment was already pinned. Comment Id {}", commentId);
        }
    }

    /**
     * create
     * @param vo PinCommentVO
     */
    public void create(final PinCommentVO vo) {
        // Unlike the id-based create, this does no duplicate check. It also stores the colour from
        // the VO.
        Objects.requireNonNull(vo);

        final PinCommentAO pin = ao.create(PinCommentAO.class);
        pin.setPinDate(new Date());
        pin.setUser(vo.getUserName());
        pin.setCommentId(vo.getCommentId());
        pin.setIssueId(vo.getIssueId());
        pin.setColor(vo.getColor());
        pin.save();
    }

    /**
     * update
     * @param pin PinCommentAO Object
     * @param vo PinCommentVO Object
     */
    public void update(final PinCommentAO pin, final PinCommentVO vo) {
        // Only the user, colour and pin date change; the comment and issue ids stay the same. The
        // pin date is reset to now, which moves the pin to the top of the newest-first lists.
        Objects.requireNonNull(vo);

        pin.setPinDate(new Date());
        pin.setUser(vo.getUserName());
        pin.setColor(vo.getColor());
        pin.save();
    }

    /**
     * findByCommentId
     *
     * @param commentId
     * @return PinCommentAO[]
     */
    public PinCommentAO[] findByCommentId(final Long commentId) {
        return ao.find(PinCommentAO.class, "COMMENT_ID = ?", commentId);
    }

    /**
     * findByIssueId
     *
     * @param issueId
     * @return PinCommentAO[]
     */
    public PinCommentAO[] findByIssueId(final Long issueId) {
        return ao.find(PinCommentAO.class, Query.select()
                .limit(MAX_QUERY)
                .where("ISSUE_ID = ?", issueId)
                .order("PIN_DATE desc"));
    }

    /**
     * findByIdAndIssueId
     *
     * @param id
     * @param issueId
     * @return PinCommentAO[]
     */
    public PinCommentAO[] findByIdAndIssueId(final int id, final Long issueId) {
        // Here ID is the entity's own primary key, not the comment id.
        return ao.find(PinCommentAO.class, Query.select()
                .where("ID = ? AND ISSUE_ID = ?", id, issueId));
    }

    /**
     * findById
     *
     * @param id
     * @return PinCommentAO[]
     */
    public PinCommentAO[] findById(final int id) {
        return ao.find(PinCommentAO.class, Query.select()
                .where("ID = ?", id));
    }

    /**
     * findByUser
     *
     * @param id
     * @param username
     * @return PinCommentAO[]
     */
    public PinCommentAO[] findByUser(final int id, final String username) {
        // Matches the entity's primary key together with the user name.
        return ao.find(PinCommentAO.class, Query.select()
                .where("ID = ? AND USER = ?", id, username));
    }

    /**
     * getCommentsByIssueId
     *
     * @param issueId
     * @return List of PinCommentVO Objects
     */
    public List<PinCommentVO> getCommentsByIssueId(final Long issueId) {
        return getVOs(findByIssueId(issueId));
    }

    /**
     * getVOs
     *
     * @param entities PinCommentAO List
     * @return List of PinCommentVO
     */
    private List<PinCommentVO> getVOs(final PinCommentAO[] entities) {
        final List<PinCommentVO> vos = new ArrayList<>();

        if (entities != null) {
            for (final PinCommentAO entity : entities) {
                final PinCommentVO vo = new PinCommentVO();
                vo.setCommentId(entity.getCommentId());
                vo.setId(entity.getID());
                vo.setUserName(entity.getUser());
                vo.setPinDate(entity.getPinDate());
                vo.setColor(entity.getColor());
                vos.add(vo);
            }
        }

        return vos;
    }

    /**
     * delete
     *
     * @param id
     * @param issueId
     */
    public void delete(final int id, final Long issueId) {
        Arrays.stream(findByIdAndIssueId(id, issueId)).findFirst().ifPresent(ao::delete);
    }

    /**
     * count
     *
     * @param issueId Issue Id
     * @return Number of pin comments in the selected Issue
     */
    public int count(final Long issueId) {
        // This count comes from the limited query, so it never exceeds 100.
        return findByIssueId(issueId).length;
    }

    /**
     * updateColor.
     *
     * @param id Comment Id
     * @param issueId Issue Id
     * @param color Color
     */
    public void updateColor(final int id, final Long issueId,  final String color) {
        final PinCommentAO[] entities = findByIdAndIssueId(id, issueId);
        if (entities.length > 0) {
            final PinCommentAO entity = entities[0];
            entity.setColor(color);
            entity.save();
        }

    }

    /**
     * deleteAllFromIssue
     * @param issueId
     */
    public void deleteAllFromIssue(final Long issueId) {
        // Because of the query limit, at most the 100 newest pins are deleted per call.
        final PinCommentAO[] items = findByIssueId(issueId);
        if (items != null) {
            Arrays.stream(items).forEach(ao::delete);
        }
    }

    /**
     * Get All the issue Ids
     * @return List of Issue Ids (Long)
     */
    public List<Long> getAll() {
        // Only ISSUE_ID is selected, with distinct; AO adds the ID to the select, so the issue ids
        // are made distinct again below. Each issue appears once.
        return Arrays
                .stream(ao
                        .find(PinCommentAO.class, Query
                                .select("ISSUE_ID")
                                .distinct()))
                .map(PinCommentAO::getIssueId)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Get all the Issue Ids of pinned comments by user name
     * @param user Name of the user
     * @return List of Issue Ids
     */
    public List<Long> getAllByUser(final String user) {
        // The same distinct issue-id query, restricted to pins made by the given user.
        return Arrays
                .stream(ao
                        .find(PinCommentAO.class, Query
                                .select("ISSUE_ID")
                                .where("USER = ?", user)
                                .distinct()))
                .map(PinCommentAO::getIssueId)
                .distinct()
                .collect(Collectors.toList());
    }
}
