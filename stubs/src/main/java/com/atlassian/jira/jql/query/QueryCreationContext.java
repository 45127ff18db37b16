package com.atlassian.jira.jql.query;

import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for Jira's JQL query context: the user who searches. */
public class QueryCreationContext {

    private final ApplicationUser applicationUser;

    public QueryCreationContext(final ApplicationUser applicationUser) {
        this.applicationUser = applicationUser;
    }

    public ApplicationUser getApplicationUser() {
        return applicationUser;
    }
}
