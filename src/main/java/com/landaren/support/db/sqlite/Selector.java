/*
 * Carries an entity class plus at most one condition and one sort term, which DbUtils.query turns
 * into one SELECT. Each setter returns this so calls can be chained. A later call replaces the
 * earlier value, so a second where overrides the first instead of joining it.
 */
package com.landaRen.support.db.sqlite;

/**
 * A query on one entity table: an optional condition and an optional sort column.
 */
public final class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Keeps the rows where {@code column op value}; see {@link WhereBuilder#b}. */
    public Selector where(String column, String op, Object value) {
        this.where = WhereBuilder.b(column, op, value);
        return this;
    }

    /** Sorts by the column, largest first when desc is true. */
    public Selector orderBy(String column, boolean desc) {
        // The column is pasted into the SQL unbound: orderBy("time", true) gives "time DESC", and
        // the default is ascending.
        this.orderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition, or null for every row. */
    public WhereBuilder getWhere() {
        return where;
    }

    /** The ORDER BY term, or null for none. */
    public String getOrderBy() {
        return orderBy;
    }
}
