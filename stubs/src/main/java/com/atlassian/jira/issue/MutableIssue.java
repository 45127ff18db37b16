/*
 * Jira's MutableIssue is an interface with setters; this class has none, so an issue cannot change
 * after it is made.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

/** Stand-in for Jira's mutable issue: an issue of the stand-in Jira's memory. */
public class MutableIssue implements Issue {

    private final Long id;
    private final String key;
    private final Project project;
    private final IssueType issueType;

    public MutableIssue(final Long id, final String key, final Project project, final IssueType issueType) {
        this.id = id;
        this.key = key;
        this.project = project;
        this.issueType = issueType;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Project getProjectObject() {
        return project;
    }

    @Override
    public Long getProjectId() {
        return project.getId();
    }

    @Override
    public IssueType getIssueType() {
        return issueType;
    }

    @Override
    public String getIssueTypeId() {
        return issueType.getId();
    }

    @Override
    public IssueRenderContext getIssueRenderContext() {
        return new IssueRenderContext(this);
    }

    @Override
    public String toString() {
        return key;
    }
}
