package com.atlassian.jira.issue.fields.layout.field;

/** Stand-in for Jira's field layout item: the renderer a field uses. */
public class FieldLayoutItem {

    private final String rendererType;

    public FieldLayoutItem(final String rendererType) {
        this.rendererType = rendererType;
    }

    public String getRendererType() {
        return rendererType;
    }
}
