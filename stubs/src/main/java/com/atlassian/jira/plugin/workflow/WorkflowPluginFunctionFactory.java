package com.atlassian.jira.plugin.workflow;

/** Stand-in for Jira's marker of a workflow post function's factory. */
public interface WorkflowPluginFunctionFactory {
}
