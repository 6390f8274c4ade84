/*
 * Checked wrapper that DbUtils throws around an android SQLException from its raw SQL calls and
 * from tableIsExist, keeping it as the cause.
 */
package com.landaRen.support.db;

/**
 * A failed statement of the raw SQL calls of {@link DbUtils}.
 */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
