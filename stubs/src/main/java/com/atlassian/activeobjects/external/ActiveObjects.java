/*
 * A concrete class built per database name, whereas Jira's ActiveObjects is an interface the
 * platform injects.
 */
package com.atlassian.activeobjects.external;

import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.builder.EntityManagerBuilder;
import net.java.ao.schema.Case;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

/**
 * Stand-in for Jira's ActiveObjects component: hands on to net.java.ao's EntityManager on an
 * in-memory H2 database, with upper-case underscore table and column names as Jira gives them.
 */
public class ActiveObjects {

    private final EntityManager entityManager;

    public ActiveObjects(final String databaseName) {
        entityManager = EntityManagerBuilder.url("jdbc:h2:mem:" + databaseName + ";DB_CLOSE_DELAY=-1")
                .username("sa").password("").auto()
                .tableNameConverter(new UnderscoreTableNameConverter(Case.UPPER))
                .fieldNameConverter(new UnderscoreFieldNameConverter(Case.UPPER))
                .build();
    }

    @SafeVarargs
    public final void migrate(final Class<? extends RawEntity<?>>... entities) throws SQLException {
        entityManager.migrate(entities);
    }

    public <T extends RawEntity<K>, K> T create(final Class<T> type, final DBParam... params) {
        try {
            return entityManager.create(type, params);
        } catch (SQLException e) {
            // SQL errors become IllegalStateException here; Jira's ActiveObjects raises
            // ActiveObjectsException subtypes instead.
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(final Class<T> type, final String criteria, final Object... parameters) {
        try {
            return entityManager.find(type, criteria, parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(final Class<T> type, final Query query) {
        try {
            return entityManager.find(type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(final RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
