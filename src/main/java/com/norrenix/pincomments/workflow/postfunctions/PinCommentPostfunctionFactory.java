/*
 * A workflow post-function factory for PinCommentPostfunction. It saves the chosen category as the
 * function's argument and gives the view, edit and input templates that category along with the
 * add-on's license state. The edit form shows the same values as the view.
 */
package com.norrenix.pincomments.workflow.postfunctions;

import com.norrenix.pincomments.ao.services.LicenseService;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Factory for Post function in the workflow
 */
public class PinCommentPostfunctionFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {

    /**
     * The template parameter name for the boolean license flag, which is recomputed on each call.
     */
    private static final String VALID_LICENSE = "validLicense";

    public static final String CATEGORY = "category";

    private LicenseService licenseService;

    @Inject
    public PinCommentPostfunctionFactory(@JiraComponent LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    public Map<String, ?> getDescriptorParams(Map<String, Object> descriptorParams){
        final Map<String, Object> params = new HashMap<>();

        // Only category is kept in the saved arguments, and other submitted fields are dropped;
        // PinCommentPostfunction later reads this value by the same key.
        params.put(CATEGORY, this.extractSingleParam(descriptorParams, CATEGORY));
        return params;
    }

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> params, AbstractDescriptor descriptor) {
        getVelocityParamsForView(params, descriptor);
    }

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> params) {
        // A new function has no saved arguments yet, so only the license flag is supplied.
        params.put(VALID_LICENSE, licenseService.isAddonLicensed());
    }

    @Override
    protected void getVelocityParamsForView(Map<String, Object> params, AbstractDescriptor descriptor) {
        params.put(CATEGORY, getFieldAsString(descriptor, CATEGORY));
        params.put(VALID_LICENSE, licenseService.isAddonLicensed());
    }

    private static String getFieldAsString(AbstractDescriptor descriptor, String param) {
        FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;
        String value = (String) functionDescriptor.getArgs().get(param);
        // A whitespace-only value counts as blank and yields null, the same as a missing key.
        if (!StringUtils.isBlank(value)) {
            return value;
        }
        return null;
    }
}
