package com.atlassian.jira.avatar;

/** Stand-in for Jira's avatar: only its sizes. */
public interface Avatar {
    enum Size {
        SMALL
    }
}
