/*
 * Unlike Jira's, it implements no field type interface; it has four methods.
 */
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Jira's calculated custom field type: a value computed from the issue, never stored. */
public abstract class CalculatedCFType<T, S> {

    public abstract T getValueFromIssue(CustomField field, Issue issue);

    public abstract S getSingularObjectFromString(String string) throws FieldValidationException;

    public abstract String getStringFromSingularObject(S singularObject);

    public Map<String, Object> getVelocityParameters(final Issue issue, final CustomField field, final FieldLayoutItem fieldLayoutItem) {
        return new HashMap<>();
    }
}
