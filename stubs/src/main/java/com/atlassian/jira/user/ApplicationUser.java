package com.atlassian.jira.user;

/** Stand-in for Jira's user: user name and display name. */
public class ApplicationUser {

    private final String username;
    private final String displayName;

    public ApplicationUser(final String username, final String displayName) {
        this.username = username;
        this.displayName = displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }
}
