/*
 * Plain mutable bean with no logic or checks, and each getter returns the very object its setter
 * stored, so Date and Comment values are shared, not copied.
 */
package com.norrenix.pincomments.vo;

import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

/**
 * A pinned comment: the pin's own id, the comment and issue it links, who pinned it and when, its
 * colour, and, for the tab, the comment itself with the viewer's edit and delete rights.
 */
public class PinCommentVO {

    /**
     * Primitive pin id that reads 0 until set; tests take it from listed pins and put it into the
     * recolour and unpin requests.
     */
    private int id;

    private Long commentId;

    private Long issueId;

    private String userName;

    /**
     * userName holds the stored name while user holds a resolved ApplicationUser, and nothing here
     * keeps the two in step.
     */
    private ApplicationUser user;

    private Comment comment;

    /**
     * Set separately from comment, so nothing here ties this HTML to the Comment's current body.
     */
    private String commentAsHtml;

    private Date commentDate;

    private String color;

    /**
     * Both rights are primitives and read false until set, so a bean filled without them grants
     * neither action.
     */
    private boolean editable;

    private boolean deletable;

    private Date pinDate;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public Long getCommentId() { return commentId; }
    public void setCommentId(Long commentId) { this.commentId = commentId; }

    public Long getIssueId() { return issueId; }
    public void setIssueId(Long issueId) { this.issueId = issueId; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public ApplicationUser getUser() { return user; }
    public void setUser(ApplicationUser user) { this.user = user; }

    public Comment getComment() { return comment; }
    public void setComment(Comment comment) { this.comment = comment; }

    public String getCommentAsHtml() { return commentAsHtml; }
    public void setCommentAsHtml(String commentAsHtml) { this.commentAsHtml = commentAsHtml; }

    public Date getCommentDate() { return commentDate; }
    public void setCommentDate(Date commentDate) { this.commentDate = commentDate; }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }

    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }

    public boolean isDeletable() { return deletable; }
    public void setDeletable(boolean deletable) { this.deletable = deletable; }

    public Date getPinDate() { return pinDate; }
    public void setPinDate(Date pinDate) { this.pinDate = pinDate; }
}
