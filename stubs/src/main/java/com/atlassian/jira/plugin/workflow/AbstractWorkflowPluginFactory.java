package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Jira's workflow module factory base: turns a submitted form into descriptor args,
 * and fills the input, edit and view screens' parameters.
 */
public abstract class AbstractWorkflowPluginFactory {

    public abstract Map<String, ?> getDescriptorParams(Map<String, Object> formParams);

    public Map<String, Object> getVelocityParams(final String resourceName, final AbstractDescriptor descriptor) {
        final Map<String, Object> params = new HashMap<>();
        switch (resourceName) {
            case "input-parameters" -> getVelocityParamsForInput(params);
            case "edit-parameters" -> getVelocityParamsForEdit(params, descriptor);
            case "view" -> getVelocityParamsForView(params, descriptor);
            default -> throw new IllegalArgumentException(resourceName);
        }
        return params;
    }

    protected abstract void getVelocityParamsForInput(Map<String, Object> velocityParams);

    protected abstract void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    /** A form sends each field as an array of values; the first is taken. */
    protected String extractSingleParam(final Map<String, Object> params, final String key) {
        final Object value = params.get(key);
        return value instanceof String[] values ? values[0] : (String) value;
    }
}
