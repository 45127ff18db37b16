/*
 * Blocks a workflow transition depending on whether the transition's issue has pin comments, as
 * set by the requiredPin argument that RequiredPinValidatorFactory stores. When the add-on is
 * unlicensed it allows every transition. Otherwise it counts the issue's pin comments through
 * PinCommentService and throws InvalidInputException carrying the configured message when the
 * count contradicts the setting.
 */
package com.norrenix.pincomments.workflow.validators;

import com.norrenix.pincomments.ao.services.LicenseService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RequiredPinValidator implements com.opensymphony.workflow.Validator {


  private static final Logger logger = LoggerFactory.getLogger(RequiredPinValidator.class);
  private static final String TRUE = "TRUE";

  @JiraComponent
  private final PinCommentService pinCommentService;
  @JiraComponent
  private final LicenseService licenseService;

  public RequiredPinValidator(PinCommentService pinCommentService, LicenseService licenseService) {
    this.pinCommentService = pinCommentService;
    this.licenseService = licenseService;
  }


  @Override
  public void validate(Map transientVars, Map args, PropertySet ps) throws WorkflowException {

    // An unlicensed add-on skips validation entirely, so the transition goes ahead.
    if(!licenseService.isAddonLicensed()) {
      return;
    }

    final Issue issue = (Issue) transientVars.get("issue");


    logger.info("Validating pin comments for issue {}", issue);

    final String require = (String) args.get(RequiredPinValidatorFactory.REQUIRED_PIN);

    int count = pinCommentService.count(issue.getId());

    // Only the exact, case-sensitive string "TRUE" means pins are required. Any other value,
    // including null, means pins are forbidden. For example, "TRUE" with 0 pins fails, and a
    // missing setting with 3 pins also fails.
    if (TRUE.equals(require) && count == 0 || !TRUE.equals(require) && count > 0) {
      String errorMessage = (String) args.get(RequiredPinValidatorFactory.MESSAGE);
      throw new InvalidInputException(errorMessage);
    }

  }
}
