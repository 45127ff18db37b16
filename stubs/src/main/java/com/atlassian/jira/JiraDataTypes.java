package com.atlassian.jira;

/** Stand-in for Jira's JQL data types. */
public final class JiraDataTypes {

    public static final JiraDataType ISSUE = new JiraDataType();

    private JiraDataTypes() {
    }
}
