package com.atlassian.jira.util;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Jira's message set. */
public class MessageSetImpl implements MessageSet {

    private final Set<String> errorMessages = new LinkedHashSet<>();

    @Override
    public void addErrorMessage(final String message) {
        errorMessages.add(message);
    }

    @Override
    public Set<String> getErrorMessages() {
        return errorMessages;
    }
}
