package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Jira's user manager: the users of the stand-in Jira, held in memory. */
public class UserManager {

    private final Map<String, ApplicationUser> users = new ConcurrentHashMap<>();

    public ApplicationUser createUser(final String username, final String displayName) {
        final ApplicationUser user = new ApplicationUser(username, displayName);
        users.put(username, user);
        return user;
    }

    public ApplicationUser getUserByName(final String username) {
        return username == null ? null : users.get(username);
    }
}
