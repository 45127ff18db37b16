package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for Jira's authentication context: the logged-in user of the current thread, or null. */
public class JiraAuthenticationContext {

    private final ThreadLocal<ApplicationUser> user = new ThreadLocal<>();

    public ApplicationUser getLoggedInUser() {
        return user.get();
    }

    public void setLoggedInUser(final ApplicationUser loggedInUser) {
        user.set(loggedInUser);
    }
}
