package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;

/** Stand-in for Jira's event published before an issue is deleted. */
public class IssuePreDeleteEvent {

    private final Issue issue;

    public IssuePreDeleteEvent(final Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
