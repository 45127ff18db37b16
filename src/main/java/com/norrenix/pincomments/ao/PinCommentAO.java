package com.norrenix.pincomments.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.Table;

/**
 * Comments
 *
 */
@Indexes(@Index(name = "acPinComments", methodNames = "getIssueId"))
@Table("PINCOMMENTS")
public interface PinCommentAO extends Entity {

    /**
     *
     * @return commentId
     */
    Long getCommentId();

    /**
     * Set Comment Id
     *
     * @param commentId
     */
    void setCommentId(Long commentId);

    /**
     * Get Issue Id
     *
     * @return Issue Id
     */
    Long getIssueId();

    /**
     * Set Issue Id
     *
     * @param issueId
     */
    void setIssueId(Long issueId);

    /**
     * Get Pin Date
     *
     * @return Pin Date
     */
    Date getPinDate();

    /**
     * Set Pin Date
     *
     * @param date
     */
    void setPinDate(Date date);

    /**
     * @return user name
     */

    String getUser();

    /**
     * Set user name
     *
     * @param userName
     */
    void setUser(String userName);

    /**
     * Get description
     * 
     * @return description
     */
    String getNotes();

    /**
     * Set description
     * 
     * @param notes
     */
    void setNotes(String notes);

    /**
     * color
     * @return color
     */
    String getColor();

    /**
     * color
     * @param type
     */
    void setColor(String type);
    
}
