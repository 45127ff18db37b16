package com.atlassian.jira.plugin.issuetabpanel;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Jira's issue tab entry base: its HTML is the tab panel's "view" resource rendered with its parameters. */
public abstract class AbstractIssueAction implements IssueAction {

    protected final IssueTabPanelModuleDescriptor descriptor;

    public AbstractIssueAction(final IssueTabPanelModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String getHtml() {
        final Map<String, Object> params = new HashMap<>();
        populateVelocityParams(params);
        return descriptor.getHtml("view", params);
    }

    protected abstract void populateVelocityParams(Map params);
}
