package com.atlassian.jira.plugin.jql.function;

import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Jira's user-based JQL function base: the user is the one named by the function's
 * argument, else the searcher.
 */
public abstract class AbstractUserBasedFunction extends AbstractJqlFunction {

    private final UserManager userManager;

    protected AbstractUserBasedFunction(final UserManager userManager, final GlobalPermissionManager globalPermissionManager) {
        this.userManager = userManager;
    }

    @Override
    public MessageSet validate(final ApplicationUser searcher, final FunctionOperand operand, final TerminalClause terminalClause) {
        final MessageSet messages = new MessageSetImpl();
        final List<String> args = operand.getArgs();
        if (args.size() > 1) {
            messages.addErrorMessage("The function takes at most one user");
        } else if (args.size() == 1 && userManager.getUserByName(args.get(0)) == null) {
            messages.addErrorMessage(getUserNotFoundMessageKey());
        }
        return messages;
    }

    @Override
    public List<QueryLiteral> getValues(final QueryCreationContext queryCreationContext, final FunctionOperand operand, final TerminalClause terminalClause) {
        final ApplicationUser user = operand.getArgs().isEmpty()
                ? queryCreationContext.getApplicationUser()
                : userManager.getUserByName(operand.getArgs().get(0));
        return user == null ? Collections.emptyList() : getFunctionValuesList(queryCreationContext, operand, user);
    }

    @Override
    public int getMinimumNumberOfExpectedArguments() {
        return 0;
    }

    protected abstract List<QueryLiteral> getFunctionValuesList(QueryCreationContext queryCreationContext, FunctionOperand operand, ApplicationUser user);

    protected abstract String getUserNotFoundMessageKey();
}
