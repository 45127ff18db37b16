package com.atlassian.query.clause;

/** Stand-in for Jira's JQL terminal clause; the plug-in's functions only pass it on. */
public interface TerminalClause {
}
