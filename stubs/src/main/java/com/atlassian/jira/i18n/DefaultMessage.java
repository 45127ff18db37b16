package com.atlassian.jira.i18n;

import com.atlassian.sal.api.message.Message;

/** Stand-in for Jira's plain SAL message. */
public class DefaultMessage implements Message {

    private final String key;

    public DefaultMessage(final String key) {
        this.key = key;
    }
}
