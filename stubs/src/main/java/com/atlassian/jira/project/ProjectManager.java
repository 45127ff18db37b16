package com.atlassian.jira.project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Jira's project manager: the projects of the stand-in Jira, held in memory. */
public class ProjectManager {

    private final Map<Long, Project> projects = new ConcurrentHashMap<>();

    public Project createProject(final String key) {
        final Project project = new Project(10000L + projects.size(), key);
        projects.put(project.getId(), project);
        return project;
    }

    public Project getProjectObj(final Long id) {
        return projects.get(id);
    }

    public Project getProjectObjByKey(final String key) {
        return projects.values().stream().filter(p -> p.getKey().equals(key)).findFirst().orElse(null);
    }
}
