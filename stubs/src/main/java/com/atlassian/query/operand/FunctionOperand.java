package com.atlassian.query.operand;

import java.util.List;

/** Stand-in for Jira's JQL function operand: the function's name and arguments. */
public class FunctionOperand {

    private final List<String> args;

    /**
     * The name is dropped, unlike Jira's operand, which keeps it.
     */
    public FunctionOperand(final String name, final String... args) {
        this.args = List.of(args);
    }

    public List<String> getArgs() {
        return args;
    }
}
