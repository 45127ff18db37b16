/*
 * Unlike Jira, which stores comments in its database, these are lost when the instance goes.
 */
package com.atlassian.jira.issue.comments;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for Jira's comment manager: the comments of the stand-in Jira, held in memory in the order they were made. */
public class CommentManager {

    private final Map<Long, Comment> comments = new ConcurrentSkipListMap<>();
    private final AtomicLong nextId = new AtomicLong(10200);

    public Comment create(final Issue issue, final ApplicationUser author, final String body) {
        final Comment comment = new Comment(nextId.getAndIncrement(), issue, author, body);
        comments.put(comment.getId(), comment);
        return comment;
    }

    public Comment getCommentById(final Long id) {
        return comments.get(id);
    }

    public Comment getLastComment(final Issue issue) {
        Comment last = null;
        for (final Comment comment : comments.values()) {
            if (comment.getIssue().getId().equals(issue.getId())) {
                last = comment;
            }
        }
        return last;
    }
}
