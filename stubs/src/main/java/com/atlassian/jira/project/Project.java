package com.atlassian.jira.project;

/** Stand-in for Jira's project: its id and key. */
public class Project {

    private final Long id;
    private final String key;

    public Project(final Long id, final String key) {
        this.id = id;
        this.key = key;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
