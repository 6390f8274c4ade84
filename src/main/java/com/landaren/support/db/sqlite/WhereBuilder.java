/*
 * Holds a condition's SQL fragment and its bind arguments. DbUtils puts the fragment after WHERE
 * and passes the arguments to rawQuery or delete. Both are fixed once built; b is the only way to
 * make one.
 */
package com.landaRen.support.db.sqlite;

/**
 * A WHERE condition whose value travels as a bind argument, never inside the SQL text.
 */
public final class WhereBuilder {
    private final String sql;
    private final String[] args;

    private WhereBuilder(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    /**
     * The condition {@code column op ?}, e.g. {@code b("type", "=", 3)}. A null value compared
     * with "=" becomes {@code IS NULL}, with "<>" or "!=" {@code IS NOT NULL}. A boolean is
     * compared as 1 or 0, the way it is stored.
     */
    public static WhereBuilder b(String column, String op, Object value) {
        if (value == null) {
            if ("=".equals(op)) {
                // No argument is bound, because the SQL has no "?" left.
                return new WhereBuilder(column + " IS NULL", new String[0]);
            }
            if ("<>".equals(op) || "!=".equals(op)) {
                return new WhereBuilder(column + " IS NOT NULL", new String[0]);
            }
            // Any other operator with null is refused, since a bound NULL never compares true in
            // SQL.
            throw new IllegalArgumentException("null can only be compared with =, <> or !=");
        }
        // Every argument travels as a string: b("type", "=", 3) gives "type = ?" with ["3"], and
        // b("vip", "=", true) gives "vip = ?" with ["1"]. Column and operator are pasted as text.
        String arg = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        return new WhereBuilder(column + " " + op + " ?", new String[]{arg});
    }

    /** The condition text, with one "?" per bind argument. */
    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args;
    }
}
