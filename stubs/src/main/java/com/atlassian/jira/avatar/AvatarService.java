package com.atlassian.jira.avatar;

import com.atlassian.jira.user.ApplicationUser;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Stand-in for Jira's avatar service: the user avatar URL of the stand-in Jira. */
public class AvatarService {

    public URI getAvatarUrlNoPermCheck(final ApplicationUser user, final Avatar.Size size) {
        return URI.create("/secure/useravatar?size=" + size.name().toLowerCase(Locale.ROOT)
                + "&ownerId=" + URLEncoder.encode(user.getUsername(), StandardCharsets.UTF_8));
    }
}
