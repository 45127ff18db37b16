/*
 * JQL function that returns every issue holding at least one pinned comment, whoever pinned it.
 * getValues takes all stored issue ids from PinCommentService, loads each through IssueManager,
 * drops ids with no issue and emits each key as a literal. validate only rejects calls with more
 * than one argument. getValues produces results only when there are no arguments, so a single
 * argument passes validation but matches nothing. An unlicensed add-on or a thrown exception also
 * gives an empty list.
 */
package com.norrenix.pincomments.jql;

import com.norrenix.pincomments.ao.services.LicenseService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IssuesWithPinnedCommentsJQL extends AbstractJqlFunction {
    private final static Logger logger = LoggerFactory.getLogger(IssuesWithPinnedCommentsJQL.class);

    private PinCommentService pinCommentService;
    private IssueManager issueManager;
    private LicenseService licenseService;

    @Inject
    public IssuesWithPinnedCommentsJQL(@JiraComponent PinCommentService pinCommentService, @JiraImport IssueManager issueManager,
                                       @JiraComponent LicenseService licenseService) {
        this.pinCommentService = pinCommentService;
        this.issueManager = issueManager;
        this.licenseService = licenseService;
    }

    @Override
    public JiraDataType getDataType() {
        return JiraDataTypes.ISSUE;
    }

    @Override
    public int getMinimumNumberOfExpectedArguments() {
        // Zero lets the function be called with empty parentheses, the only form that returns
        // issues.
        return 0;
    }

    @Override
    public List<QueryLiteral> getValues(QueryCreationContext queryCreationContext, FunctionOperand functionOperand, TerminalClause terminalClause) {
        if (licenseService.isAddonLicensed()) {
            List<String> args = functionOperand.getArgs();
            try {
                // Only the no-argument form builds literals; with one argument the method skips
                // this block and returns the empty list.
                if (args == null || args.isEmpty()) {
                    final List<QueryLiteral> ql = new ArrayList<>();
                    // Ids for which IssueManager finds no issue are filtered out instead of
                    // producing a literal.
                    pinCommentService.getAll()
                            .stream()
                            .map(issueManager::getIssueObject)
                            .filter(issue -> issue != null)
                            .forEach(issue -> ql.add(new QueryLiteral(functionOperand, issue.getKey())));
                    return ql;
                }
            } catch (Exception e) {
                // Logged and swallowed, so the clause matches nothing rather than failing the
                // search.
                logger.error("Error obtaining issues", e);
            }
        }
        return Collections.emptyList();
    }

    @Override
    public MessageSet validate(ApplicationUser user, FunctionOperand functionOperand, TerminalClause terminalClause) {
        final MessageSet messages = new MessageSetImpl();
        // Two or more arguments add an error; zero or one pass with an empty message set.
        if (functionOperand.getArgs().size() > 1) {
            messages.addErrorMessage("Debe especificar un estado válido");
        }
        return messages;
    }
}
