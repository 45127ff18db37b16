package com.norrenix.pincomments.vo;

/**
 * JSON body of the pin and recolour requests: the issue key, the comment's DOM id
 * ("comment-&lt;id&gt;"), the pin id and the colour.
 */
public class PinCommentRestEntity {

    private String issue;

    /**
     * For example "comment-10200": the numeric comment id follows the prefix.
     */
    private String comment;

    /**
     * A primitive, so a pin request, which sends no id, leaves it 0. Only recolour requests fill
     * it.
     */
    private int id;

    private String color;

    public String getIssue() { return issue; }
    public void setIssue(String issue) { this.issue = issue; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
