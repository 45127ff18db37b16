package com.atlassian.jira.security.request;

/** Stand-in for Jira's HTTP methods an action may be called with. */
public enum RequestMethod {
    GET, POST
}
