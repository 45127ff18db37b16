package com.atlassian.jira.scheme;

/** Stand-in for Jira's scheme entity: a holder type, its parameter and the permission it is granted. */
public class SchemeEntity {

    private final String type;
    private final String parameter;
    private final Object entityTypeId;

    public SchemeEntity(final String type, final String parameter, final Object entityTypeId) {
        this.type = type;
        this.parameter = parameter;
        this.entityTypeId = entityTypeId;
    }

    public String getType() {
        return type;
    }

    public String getParameter() {
        return parameter;
    }

    public Object getEntityTypeId() {
        return entityTypeId;
    }
}
