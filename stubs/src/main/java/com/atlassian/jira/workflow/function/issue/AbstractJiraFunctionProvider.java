package com.atlassian.jira.workflow.function.issue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowContext;

import java.util.Map;

/**
 * Stand-in for Jira's post function base: the issue comes in the transient vars under "issue",
 * the caller in the workflow context under "context".
 */
public abstract class AbstractJiraFunctionProvider implements FunctionProvider {

    protected MutableIssue getIssue(final Map transientVars) {
        return (MutableIssue) transientVars.get("issue");
    }

    protected ApplicationUser getCallerUserFromArgs(final Map transientVars, final Map args) {
        final WorkflowContext context = (WorkflowContext) transientVars.get("context");
        return ComponentAccessor.getUserManager().getUserByName(context.getCaller());
    }
}
