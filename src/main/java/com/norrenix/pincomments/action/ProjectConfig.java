/*
 * A web action lets project administrators view and save the four color names (red, yellow, green,
 * default) used for one project. doDefault checks the project-admin permission, fills the color
 * fields through init and renders the input view. doExecute repeats the check, then, only when the
 * app is licensed, copies the bound fields into a ProjectConfigVO and hands it to
 * ProjectConfigService.create. It always ends by redirecting to the default view with the
 * projectKey parameter. Both entry points find the project through getProject, which prefers a
 * bound projectId and otherwise looks the project up by the projectKey request parameter.
 */
package com.norrenix.pincomments.action;

import com.norrenix.pincomments.ao.services.LicenseService;
import com.norrenix.pincomments.ao.services.ProjectConfigService;
import com.norrenix.pincomments.vo.ProjectConfigVO;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import jakarta.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * ProjectConfig class
 *
 */
@SupportedMethods({RequestMethod.GET, RequestMethod.POST})
@Component
public class ProjectConfig extends JiraWebActionSupport {

    // Result name returned instead of the normal view when the user lacks project-admin
    // permission.
    private static final String SECURITYBREACH = "securitybreach";
    // Fallback names that init uses when the project has no stored configuration row.
    private static final String DEFAULT = "Default";

    private static final String RED = "Red";
    private static final String GREEN = "Green";
    private static final String YELLOW = "Yellow";
    // Request parameter that getProject, init and doExecute read when no projectId has been bound.
    private static final String PROJECT_KEY = "projectKey";

    private static final long serialVersionUID = -1246347767885716419L;

    // The four color names are filled either from the submitted form before doExecute or by init
    // before the input view is rendered.
    private String redc;
    private String yellowc;
    private String greenc;
    private String defaultc;
    private Long projectId;
    private String projectKey;
    private final ProjectConfigService projectConfigService;
    private final ProjectManager projectManager;
    private final LicenseService licenseService;


    /**
     * Constructor
     * @param projectConfigService
     * @param projectManager
     * @param licenseService
     */
    @Inject
    public ProjectConfig(@JiraComponent final ProjectConfigService projectConfigService,
                         @JiraImport final ProjectManager projectManager,
                         @JiraComponent final LicenseService licenseService) {
        this.projectConfigService = projectConfigService;
        this.projectManager = projectManager;
        this.licenseService = licenseService;
    }

    // Because init runs only after the permission check, users without the permission never cause
    // a configuration lookup.
    public String doDefault() {
        if (!getPermissionManager().hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, getProject(), getLoggedInUser())) {
            return SECURITYBREACH;
        }
        init();
        return INPUT;
    }

    /**
     * doExecute
     *
     */
    @Override
    protected String doExecute() {
        if (!getPermissionManager().hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, getProject(), getLoggedInUser())) {
            return SECURITYBREACH;
        }
        // When the app is unlicensed nothing is stored, but the redirect below still happens, so
        // the page reloads with the previous names.
        if (licenseService.isAddonLicensed()) {
            final ProjectConfigVO vo = new ProjectConfigVO();
            vo.setDefaultc(defaultc);
            vo.setGreenc(greenc);
            vo.setRedc(redc);
            vo.setYellowc(yellowc);
            // projectId must be bound from the request here, because ProjectConfigService.create
            // rejects a null project id with an exception.
            vo.setProjectId(projectId);
            projectConfigService.create(vo);
        }

        // The key is read again from the request, so the redirect target follows the submitted
        // parameter rather than any earlier field value.
        projectKey = getHttpRequest().getParameter(PROJECT_KEY);
        return getRedirect("/secure/PinCommentsProjectConfigAction!default.jspa?projectKey=" + projectKey);
    }

    /**
     * @return Project
     */
    private Project getProject() {
        // A bound id wins over the key parameter; with neither present, the lookup gets a null
        // key.
        if (projectId == null) {
            return projectManager.getProjectObjByKey(getHttpRequest().getParameter(PROJECT_KEY));
        }
        return projectManager.getProjectObj(projectId);
    }

    /**
     * Load the color names of the project, or the default names if none are stored
     */
    public void init() {
        // When only the key is known, the id is resolved once here and kept in the field for the
        // lookup below and for the form.
        if (projectId == null) {
            final Project project = projectManager.getProjectObjByKey(getHttpRequest().getParameter(PROJECT_KEY));
            projectId = project.getId();
        }

        final ProjectConfigVO pc = projectConfigService.findByProjectId(projectId);

        // A null result means no row exists for this project, so the four default names are shown
        // instead.
        if (pc != null) {
            yellowc = pc.getYellowc();
            greenc = pc.getGreenc();
            redc = pc.getRedc();
            defaultc = pc.getDefaultc();
        } else {
            yellowc = YELLOW;
            greenc = GREEN;
            redc = RED;
            defaultc = DEFAULT;
        }
    }

    /**
     * @return red
     */
    public String getRedc() {
        return redc;
    }

    /**
     * Set red color name
     * @param redc
     */
    public void setRedc(final String redc) {
        this.redc = redc;
    }

    /**
     * Get Yellow
     * @return Yellow
     */
    public String getYellowc() {
        return yellowc;
    }

    /**
     * Set Yellow
     * @param yellowc
     */
    public void setYellowc(final String yellowc) {
        this.yellowc = yellowc;
    }

    /**
     * Get Green
     * @return Green
     */
    public String getGreenc() {
        return greenc;
    }

    /**
     * Set Green
     * @param greenc
     */
    public void setGreenc(final String greenc) {
        this.greenc = greenc;
    }

    /**
     * Get Default Color
     * @return Default color
     */
    public String getDefaultc() {
        return defaultc;
    }

    /**
     * Set Default color
     * @param defaultc
     */
    public void setDefaultc(final String defaultc) {
        this.defaultc = defaultc;
    }

    /**
     * ProjectId
     * @return projectId
     */
    public Long getProjectId() {
        return projectId;
    }

    /**
     * projectId
     * @param projectId
     */
    public void setProjectId(final Long projectId) {
        this.projectId = projectId;
    }

    /**
     * Get Project Key
     * @return Project Key
     */
    public String getProjectKey() {
        return projectKey;
    }

    /**
     * Set Project Key
     * @param projectKey
     */
    public void setProjectKey(final String projectKey) {
        this.projectKey = projectKey;
    }
    
    /**
     * Return true if the Add-on is licensed
     * @return boolean
     */
    public boolean isAddonLicensed() {
        // Delegates on every call, so the view sees the current license state rather than a cached
        // value.
        return licenseService.isAddonLicensed();
    }

}
