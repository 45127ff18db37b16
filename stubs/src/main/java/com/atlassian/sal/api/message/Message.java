package com.atlassian.sal.api.message;

/** Stand-in for SAL's message: a text key reported by an upgrade task. */
public interface Message {
}
