package com.atlassian.jira;

/** Stand-in for Jira's JQL data type: what kind of value a function returns. */
public final class JiraDataType {

    JiraDataType() {
    }
}
