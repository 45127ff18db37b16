package com.atlassian.jira.issue.fields.layout.field;

/** Stand-in for Jira's field layout: in the stand-in Jira every field uses the wiki renderer. */
public class FieldLayout {

    public FieldLayoutItem getFieldLayoutItem(final String fieldId) {
        return new FieldLayoutItem("atlassian-wiki-renderer");
    }
}
