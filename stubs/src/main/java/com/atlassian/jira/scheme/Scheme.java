package com.atlassian.jira.scheme;

/** Stand-in for Jira's scheme: its id and name. */
public class Scheme {

    private final Long id;
    private final String name;

    public Scheme(final Long id, final String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
