package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Date;

/** Stand-in for Jira's issue tab entry: its HTML and when it happened. */
public interface IssueAction {
    String getHtml();

    Date getTimePerformed();
}
