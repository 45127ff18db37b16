/*
 * Jira's Issue declares far more members.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

/** Stand-in for Jira's issue: the members the plug-in reads. */
public interface Issue {
    Long getId();

    String getKey();

    Project getProjectObject();

    Long getProjectId();

    IssueType getIssueType();

    String getIssueTypeId();

    IssueRenderContext getIssueRenderContext();
}
