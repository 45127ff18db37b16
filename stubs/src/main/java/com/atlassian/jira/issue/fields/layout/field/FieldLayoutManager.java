package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.project.Project;

/** Stand-in for Jira's field layout manager: one field layout for every project and issue type. */
public class FieldLayoutManager {

    private final FieldLayout fieldLayout = new FieldLayout();

    public FieldLayout getFieldLayout(final Project project, final String issueTypeId) {
        return fieldLayout;
    }
}
