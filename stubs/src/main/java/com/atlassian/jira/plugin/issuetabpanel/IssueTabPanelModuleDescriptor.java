package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Map;
import java.util.function.BiFunction;

/** Stand-in for Jira's tab panel module descriptor: renders the module's named resource through the host. */
public class IssueTabPanelModuleDescriptor {

    private final BiFunction<String, Map<String, Object>, String> renderer;

    public IssueTabPanelModuleDescriptor(final BiFunction<String, Map<String, Object>, String> renderer) {
        this.renderer = renderer;
    }

    public String getHtml(final String resourceName, final Map<String, Object> params) {
        return renderer.apply(resourceName, params);
    }
}
