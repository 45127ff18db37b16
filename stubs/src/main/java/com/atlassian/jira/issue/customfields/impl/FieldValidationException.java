package com.atlassian.jira.issue.customfields.impl;

/** Stand-in for Jira's error for a custom field value that does not parse. */
public class FieldValidationException extends RuntimeException {
}
