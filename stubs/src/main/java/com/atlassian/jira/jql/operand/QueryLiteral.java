package com.atlassian.jira.jql.operand;

import com.atlassian.query.operand.FunctionOperand;

/** Stand-in for Jira's JQL literal: a value a function returns, with the operand that made it. */
public class QueryLiteral {

    private final String stringValue;

    public QueryLiteral(final FunctionOperand sourceOperand, final String stringValue) {
        // Operand dropped, unlike Jira.
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
