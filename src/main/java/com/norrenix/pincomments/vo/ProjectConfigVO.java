/*
 * A mutable value object holding a project id and four strings, redc, yellowc, greenc and
 * defaultc, each with a plain getter and setter and no validation.
 */
package com.norrenix.pincomments.vo;

public class ProjectConfigVO {

    /**
     * Boxed Long, so an unset project id reads back as null rather than zero.
     */
    private Long projectId;

    private String redc;

    private String yellowc;

    private String greenc;

    private String defaultc;

    public Long getProjectId() { return projectId; }
    public void setProjectId(Long projectId) { this.projectId = projectId; }

    public String getRedc() { return redc; }
    public void setRedc(String redc) { this.redc = redc; }

    public String getYellowc() { return yellowc; }
    public void setYellowc(String yellowc) { this.yellowc = yellowc; }

    public String getGreenc() { return greenc; }
    public void setGreenc(String greenc) { this.greenc = greenc; }

    public String getDefaultc() { return defaultc; }
    public void setDefaultc(String defaultc) { this.defaultc = defaultc; }
}
