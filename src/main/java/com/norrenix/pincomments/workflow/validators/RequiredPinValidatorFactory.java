/*
 * Connects the pin-comment validator to the workflow editor. It turns submitted form values into
 * descriptor arguments under the same keys RequiredPinValidator reads at transition time. It also
 * fills the Velocity context for the add, edit and view screens. The add screen gets only the
 * license flag, because no stored descriptor exists yet. The edit and view screens also get the
 * values read back from that descriptor.
 */
package com.norrenix.pincomments.workflow.validators;

import com.norrenix.pincomments.ao.services.LicenseService;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RequiredPinValidatorFactory extends AbstractWorkflowPluginFactory  implements WorkflowPluginValidatorFactory{

  public static final String REQUIRED_PIN = "requiredPin";
  public static final String MESSAGE = "message";
  private static final String VALID_LICENSE = "validLicense";

  private LicenseService licenseService;
  @Inject
  public RequiredPinValidatorFactory(@JiraComponent LicenseService licenseService) {
    this.licenseService = licenseService;
  }

  @Override
  public Map<String, ?> getDescriptorParams(Map<String, Object> descriptorParams) {
    final Map<String, Object> params = new HashMap<>();
    params.put(REQUIRED_PIN, extractSingleParam(descriptorParams, REQUIRED_PIN));
    params.put(MESSAGE, extractSingleParam(descriptorParams, MESSAGE));
    return params;

  }

  @Override
  protected void getVelocityParamsForInput(final Map<String, Object> velocityParams) {
    // A new validator has no descriptor to read from, so the add screen gets just the license
    // flag.
    velocityParams.put(VALID_LICENSE, licenseService.isAddonLicensed());
  }

  @Override
  protected void getVelocityParamsForEdit(final Map<String, Object> velocityParams, final AbstractDescriptor descriptor) {
    velocityParams.put(REQUIRED_PIN, getFieldAsString(descriptor, REQUIRED_PIN));
    velocityParams.put(MESSAGE, getFieldAsString(descriptor, MESSAGE));
    velocityParams.put(VALID_LICENSE, licenseService.isAddonLicensed());
  }

  @Override
  protected void getVelocityParamsForView(final Map<String, Object> velocityParams, final AbstractDescriptor descriptor) {
    // The view screen shows only the requirement setting, not the error message.
    velocityParams.put(REQUIRED_PIN, getFieldAsString(descriptor, REQUIRED_PIN));
    velocityParams.put(VALID_LICENSE, licenseService.isAddonLicensed());
  }


  /**
   * Assumes the descriptor is a ValidatorDescriptor and reads its argument map. A missing, empty
   * or whitespace-only value such as "  " becomes null, so the templates see no value instead of a
   * blank string.
   */
  private static String getFieldAsString(final AbstractDescriptor descriptor, String param) {
    final ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) descriptor;
    final String value = (String) validatorDescriptor.getArgs().get(param);
    if (!StringUtils.isBlank(value)) {
      return value;
    }
    return null;
  }
}
