package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;

/** Stand-in for Jira's renderer, which is not rebuilt: the text comes back HTML-escaped. */
public class RendererManager {

    public String getRenderedContent(final String rendererType, final String text, final IssueRenderContext context) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
