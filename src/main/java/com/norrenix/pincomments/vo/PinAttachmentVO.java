/*
 * Holds the fields of one attachment pin in a plain mutable bean with no checks or logic.
 */
package com.norrenix.pincomments.vo;

import java.util.Date;

/**
 * A pinned attachment; also the JSON body of a pin request, which names the issue by its key.
 */
public class PinAttachmentVO {

    /**
     * Primitive, so an unset or absent pin id reads 0 rather than null.
     */
    private int id;

    private Long attachmentId;

    private String issue;

    private String userName;

    private Date pinDate;

    private String color;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public Long getAttachmentId() { return attachmentId; }
    public void setAttachmentId(Long attachmentId) { this.attachmentId = attachmentId; }

    public String getIssue() { return issue; }
    public void setIssue(String issue) { this.issue = issue; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    /**
     * The getter hands out the stored Date itself, so changing that object changes this bean too.
     */
    public Date getPinDate() { return pinDate; }
    public void setPinDate(Date pinDate) { this.pinDate = pinDate; }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
