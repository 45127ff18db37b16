package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.issue.Issue;

/** Stand-in for Jira's render context: the issue a text is rendered for. */
public class IssueRenderContext {

    private final Issue issue;

    public IssueRenderContext(final Issue issue) {
        this.issue = issue;
    }
}
