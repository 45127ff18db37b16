package com.norrenix.pincomments.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Table;

/**
 * ProjectConfigAO
 *
 */
@Table("PC_PROJECTC")
public interface ProjectConfigAO  extends Entity {

    /**
     * GetProject Id
     *
     * @return Project Id
     */
    Long getProjectId();

    /**
     * Set ProjectId
     *
     * @param projectId
     */
    void setProjectId(Long projectId);

    /**
     * Get Red color name
     *
     * @return Red color name
     */
    String getRed();

    /**
     * Set Red color name
     *
     * @param red
     */
    void setRed(String red);

    /**
     * Get Default color name
     *
     * @return Default color name
     */
    String getDefault();

    /**
     * Set Default color name
     *
     * @param defaultc
     */
    void setDefault(String defaultc);

    /**
     * Get Yellow color name
     *
     * @return Yellow color name
     */
    String getYellow();

    /**
     * Set Yellow color name
     *
     * @param yellow
     */
    void setYellow(String yellow);

    /**
     * Get Green color name
     *
     * @return Green color name
     */
    String getGreen();

    /**
     * Set Green color name
     *
     * @param green
     */
    void setGreen(String green);
}
