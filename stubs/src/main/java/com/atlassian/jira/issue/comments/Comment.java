/*
 * In Jira, Comment is an interface that also carries dates and visibility.
 */
package com.atlassian.jira.issue.comments;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for Jira's comment: a comment of the stand-in Jira's memory. */
public class Comment {

    private final Long id;
    private final Issue issue;
    private final ApplicationUser author;
    private final String body;

    public Comment(final Long id, final Issue issue, final ApplicationUser author, final String body) {
        this.id = id;
        this.issue = issue;
        this.author = author;
        this.body = body;
    }

    public Long getId() {
        return id;
    }

    public Issue getIssue() {
        return issue;
    }

    public ApplicationUser getAuthorApplicationUser() {
        return author;
    }

    public String getBody() {
        return body;
    }
}
