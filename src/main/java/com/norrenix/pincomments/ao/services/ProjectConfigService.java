/*
 * Keeps one row of color names per project in active objects. create acts as an upsert keyed by
 * project id: it looks the row up through getByProjectId and either inserts a new row or
 * overwrites the four names on the existing one. findByProjectId converts the row to a
 * ProjectConfigVO and returns null when none exists, which callers treat as a signal to use
 * default names.
 */
package com.norrenix.pincomments.ao.services;

import com.norrenix.pincomments.ao.ProjectConfigAO;
import com.norrenix.pincomments.vo.ProjectConfigVO;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ProjectConfigService
 *
 */
@Service
public class ProjectConfigService {

    private static final Logger logger = LoggerFactory.getLogger(ProjectConfigService.class);

    private final ActiveObjects ao;

    /**
     *
     * @param ao ActiveObjects
     */
    @Autowired
    public ProjectConfigService(@ComponentImport final ActiveObjects ao) {
        this.ao = ao;
    }

    /**
     * Create the project config, or update it if it already exists
     */
    public void create(final ProjectConfigVO dto) {
        logger.debug("create {}", dto);
        // The VO and its project id must both be non-null, because the id is the lookup key and is
        // written into new rows.
        Objects.requireNonNull(dto);
        Objects.requireNonNull(dto.getProjectId());
        final ProjectConfigAO pc = getByProjectId(dto.getProjectId());

        // No row for this project yet, so a new one is inserted with all five values.
        if (pc == null) {
            final ProjectConfigAO created = ao.create(ProjectConfigAO.class);
            created.setDefault(dto.getDefaultc());
            created.setGreen(dto.getGreenc());
            created.setRed(dto.getRedc());
            created.setYellow(dto.getYellowc());
            created.setProjectId(dto.getProjectId());
            created.save();
        } else {
            // On update the project id is left untouched, since the row was found by it; the four
            // names are overwritten, including with null.
            pc.setDefault(dto.getDefaultc());
            pc.setGreen(dto.getGreenc());
            pc.setRed(dto.getRedc());
            pc.setYellow(dto.getYellowc());
            pc.save();
        }
    }

    /**
     * getByProjectId
     * @param projectId Project Id
     * @return PC AO
     */
    private ProjectConfigAO getByProjectId(final Long projectId) {

        final ProjectConfigAO[] entities = ao.find(ProjectConfigAO.class, "PROJECT_ID = ?", projectId);

        // If several rows share a project id, the first one returned is used for both reads and
        // updates.
        if (entities.length > 0) {
            return entities[0];
        }
        return null;
    }

    /**
     * findByProjectId
     * @param projectId Project Id
     * @return PC VO
     */
    public ProjectConfigVO findByProjectId(final Long projectId) {
        logger.debug("findByProjectId {}", projectId);
        return getVO(getByProjectId(projectId));
    }

    /**
     * getVO
     * @param pc ProjectConfigAO
     * @return ProjectConfigVO
     */
    private ProjectConfigVO getVO(final ProjectConfigAO pc) {
        // Null passes straight through, so findByProjectId returns null for a project with no
        // stored row.
        if (pc == null) {
            return null;
        }
        final ProjectConfigVO vo = new ProjectConfigVO();
        vo.setDefaultc(pc.getDefault());
        vo.setGreenc(pc.getGreen());
        vo.setProjectId(pc.getProjectId());
        vo.setRedc(pc.getRed());
        vo.setYellowc(pc.getYellow());
        return vo;
    }

}
