/*
 * JQL function that returns the issues in which a given user has pinned comments.
 * AbstractUserBasedFunction hands getFunctionValuesList a resolved ApplicationUser. That method
 * asks PinCommentService for the issue ids pinned under that username and turns each into an
 * issue-key literal. When the add-on is unlicensed or the lookup throws, the result is an empty
 * list, so the clause matches no issues.
 */
package com.norrenix.pincomments.jql;

import com.norrenix.pincomments.ao.services.LicenseService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractUserBasedFunction;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.atlassian.query.operand.FunctionOperand;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IssuesWithPinnedCommentsByUserJQL extends AbstractUserBasedFunction {
    private final static Logger logger = LoggerFactory.getLogger(IssuesWithPinnedCommentsByUserJQL.class);

    private PinCommentService pinCommentService;
    private IssueManager issueManager;
    private LicenseService licenseService;

    @Inject
    public IssuesWithPinnedCommentsByUserJQL(@JiraComponent PinCommentService pinCommentService, @JiraImport IssueManager issueManager,
                                             @JiraImport GlobalPermissionManager globalPermissionManager, @JiraImport UserManager userManager,
                                             @JiraComponent LicenseService licenseService) {
        super(userManager, globalPermissionManager);
        this.pinCommentService = pinCommentService;
        this.issueManager = issueManager;
        this.licenseService = licenseService;
    }

    @Override
    public JiraDataType getDataType() {
        // Declaring ISSUE makes the returned literals be read as issue keys.
        return JiraDataTypes.ISSUE;
    }

    @Override
    protected List<QueryLiteral> getFunctionValuesList(QueryCreationContext queryCreationContext, FunctionOperand functionOperand, ApplicationUser user) {
        // The license is checked on every evaluation, so an expired license empties results at
        // once rather than at startup.
        if (licenseService.isAddonLicensed()) {
            try {
                final List<QueryLiteral> ql = new ArrayList<>();
                // Each stored id is turned into a key through IssueManager; an id with no issue is
                // skipped.
                pinCommentService.getAllByUser(user.getUsername())
                        .stream()
                        .map(issueManager::getIssueObject)
                        .filter(issue -> issue != null)
                        .forEach(issue -> ql.add(new QueryLiteral(functionOperand, issue.getKey())));
                // Keys keep the order in which the service returned the ids, e.g. ids [10001,
                // 10005] with no issue for 10005 give one literal for 10001's key.
                return ql;
            } catch (Exception e) {
                // The exception is not rethrown; control falls through to the empty list, so a
                // failing lookup yields no matches instead of a query error.
                logger.error("Error obtaining issues", e);
            }
        }
        return Collections.emptyList();
    }

    @Override
    protected String getUserNotFoundMessageKey() {
        return "User not found";
    }
}
