package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Stand-in for Jira's webwork action base: the request it serves, the logged-in user, and the
 * redirect it asks for. The stand-in host runs it as webwork does.
 */
public class JiraWebActionSupport {

    public static final String INPUT = "input";
    public static final String NONE = "none";

    private HttpServletRequest httpRequest;
    private String redirect;

    /**
     * Goes straight to doExecute; webwork first validates and returns "input" when errors were
     * added.
     */
    public String execute() throws Exception {
        return doExecute();
    }

    protected String doExecute() throws Exception {
        return NONE;
    }

    protected PermissionManager getPermissionManager() {
        return ComponentAccessor.getPermissionManager();
    }

    public ApplicationUser getLoggedInUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
    }

    protected HttpServletRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(final HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    protected String getRedirect(final String url) {
        redirect = url;
        return NONE;
    }

    public String getRedirectUrl() {
        return redirect;
    }
}
