package com.atlassian.jira.scheme;

/** Stand-in for Jira's scheme: its id. */
public class Scheme {

    private final Long id;

    public Scheme(final Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
