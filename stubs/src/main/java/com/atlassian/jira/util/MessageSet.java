package com.atlassian.jira.util;

import java.util.Set;

/** Stand-in for Jira's set of validation messages. */
public interface MessageSet {
    void addErrorMessage(String message);

    Set<String> getErrorMessages();
}
