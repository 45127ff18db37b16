package com.atlassian.jira.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.util.UserManager;

import java.util.function.Function;

/** Stand-in for Jira's static component accessor: looks components up through the stand-in host. */
public final class ComponentAccessor {

    private static volatile Function<Class<?>, Object> worker;

    private ComponentAccessor() {
    }

    /**
     * Jira takes a ComponentAccessor.Worker here, not a function.
     */
    public static void initialiseWorker(final Function<Class<?>, Object> componentWorker) {
        worker = componentWorker;
    }

    /**
     * Before initialiseWorker, this throws NullPointerException here, whereas Jira throws
     * IllegalStateException.
     */
    public static <T> T getComponent(final Class<T> type) {
        return type.cast(worker.apply(type));
    }

    public static FieldLayoutManager getFieldLayoutManager() {
        return getComponent(FieldLayoutManager.class);
    }

    public static RendererManager getRendererManager() {
        return getComponent(RendererManager.class);
    }

    public static ApplicationProperties getApplicationProperties() {
        return getComponent(ApplicationProperties.class);
    }

    public static PermissionManager getPermissionManager() {
        return getComponent(PermissionManager.class);
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }

    public static UserManager getUserManager() {
        return getComponent(UserManager.class);
    }
}
