/*
 * Gives each test its own freshly booted JiraHost, REST base URI and issue DEMO-1, and closes that
 * host afterwards, so no data is shared between tests. Subclasses change host state through its
 * beans and reach the REST API through call, which sends JSON with Basic credentials made of the
 * user name and an empty password.
 */
package com.norrenix.pincomments;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.JiraHost;

/** Boots the plug-in in the stand-in host for each test, with its REST API on a free port. */
public abstract class HostedPlugin {

    protected JiraHost host;
    protected URI base;
    protected MutableIssue issue;

    @BeforeEach
    void boot() throws Exception {
        host = JiraHost.boot();
        // Port 0 lets the host choose a free port, and every relative path given to call is
        // resolved against the URI it returns.
        base = host.serve(0);
        issue = host.bean(IssueManager.class).getIssueObject("DEMO-1");
    }

    @AfterEach
    void shutDown() {
        host.close();
    }

    /**
     * Tests pass null for a valid licence and a LicenseError such as EXPIRED for a failing one.
     */
    protected void license(final LicenseError error) {
        host.bean(PluginLicenseManager.class).install(new PluginLicense(error));
    }

    protected void logIn(final String username) {
        host.bean(JiraAuthenticationContext.class).setLoggedInUser(host.bean(UserManager.class).getUserByName(username));
    }

    protected void revoke(final String permission) {
        final PermissionSchemeManager schemes = host.bean(PermissionSchemeManager.class);
        // Only the first scheme loses the permission's entries, so schemes a test adds itself keep
        // theirs.
        schemes.removeEntities(schemes.getSchemes().get(0), new ProjectPermissionKey(permission));
    }

    protected MutableIssue issueWithComment(final String body) {
        // The new issue is in DEMO-1's project and gets one comment by admin, for tests that need
        // a comment outside DEMO-1.
        final MutableIssue other = host.bean(IssueManager.class).createIssue(issue.getProjectObject(), new IssueType("10001"));
        host.bean(CommentManager.class).create(other, host.bean(UserManager.class).getUserByName("admin"), body);
        return other;
    }

    protected Comment lastComment(final MutableIssue of) {
        return host.bean(CommentManager.class).getLastComment(of);
    }

    protected HttpResponse<String> call(final String method, final String path, final String json, final String user) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(base.resolve(path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        // With a null user no Authorization header is sent, so the request runs anonymously.
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
