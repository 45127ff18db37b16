package com.atlassian.jira.issue;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for Jira's issue manager: the issues of the stand-in Jira, held in memory. */
public class IssueManager {

    private final Map<Long, MutableIssue> issues = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(10000);

    public synchronized MutableIssue createIssue(final Project project, final IssueType issueType) {
        final long number = issues.values().stream().filter(i -> i.getProjectId().equals(project.getId())).count() + 1;
        final MutableIssue issue = new MutableIssue(nextId.getAndIncrement(), project.getKey() + "-" + number, project, issueType);
        issues.put(issue.getId(), issue);
        return issue;
    }

    public MutableIssue getIssueObject(final Long id) {
        return id == null ? null : issues.get(id);
    }

    public MutableIssue getIssueObject(final String key) {
        return issues.values().stream().filter(i -> i.getKey().equals(key)).findFirst().orElse(null);
    }

    /**
     * Same as getIssueObject(String) here; in Jira only this one skips keys an issue had before it
     * was moved.
     */
    public MutableIssue getIssueByCurrentKey(final String key) {
        return getIssueObject(key);
    }
}
