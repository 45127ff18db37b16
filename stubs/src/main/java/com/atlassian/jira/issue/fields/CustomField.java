package com.atlassian.jira.issue.fields;

/** Stand-in for Jira's custom field: its id. */
public class CustomField {

    private final String id;

    public CustomField(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
