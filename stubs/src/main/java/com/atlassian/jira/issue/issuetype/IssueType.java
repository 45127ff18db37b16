package com.atlassian.jira.issue.issuetype;

/** Stand-in for Jira's issue type: its id. */
public class IssueType {

    private final String id;

    public IssueType(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
