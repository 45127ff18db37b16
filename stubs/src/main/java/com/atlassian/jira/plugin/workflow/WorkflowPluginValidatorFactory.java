package com.atlassian.jira.plugin.workflow;

/** Stand-in for Jira's marker of a workflow validator's factory. */
public interface WorkflowPluginValidatorFactory {
}
