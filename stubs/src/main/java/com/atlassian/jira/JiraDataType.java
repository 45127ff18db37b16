package com.atlassian.jira;

/** Stand-in for Jira's JQL data type: what kind of value a function returns. */
public final class JiraDataType {

    private final String name;

    JiraDataType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
