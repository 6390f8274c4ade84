/*
 * Keeps one open SQLiteDatabase handle and turns entity objects into rows through TableInfo, which
 * is built once per class and cached. Every save first runs that class's CREATE TABLE IF NOT
 * EXISTS, so the table exists from the first save on. Finds and deletes check sqlite_master
 * instead and never create a table. A Selector supplies the entity class, an ORDER BY term pasted
 * into the SQL as text, and a WhereBuilder whose text goes after WHERE with its values bound. The
 * class offers no close, so the handle stays open for as long as the instance is used.
 */
package com.landaRen.support.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.landaRen.support.db.sqlite.Selector;
import com.landaRen.support.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A small object store over one SQLite database: entities annotated with
 * {@link com.landaRen.support.db.annotation.Table} and kin are saved, found and deleted by their
 * class. A table is created on the first save of its class; finding or deleting in a table that
 * does not exist yet finds or deletes nothing.
 * <p>
 * The entity calls log a failed statement and go on (a find then gives null or an empty list);
 * the raw SQL calls throw {@link DbException}.
 */
public final class DbUtils {
    private static final String TAG = "DbUtils";

    /**
     * Told when the version stored in the database file differs from the one asked for (a new
     * file counts as version 0). The new version is stored once it returns.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /**
     * The single handle shared by every call, including the transaction that saveOrUpdateAll opens
     * on it.
     */
    private final SQLiteDatabase database;

    /**
     * Private, so create is the only way to get an instance, and the version check always runs
     * first.
     */
    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (creating if need be) the database dbName in the app's database directory. */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // MODE_PRIVATE keeps the file to this app.
        SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        DbUtils db = new DbUtils(database);
        // Only inequality is tested, so a downgrade is reported too: stored 2 and asked 1 gives
        // onUpgrade(db, 2, 1); stored 1 and asked 2 gives onUpgrade(db, 1, 2).
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener the new version is still stored, but no migration runs.
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            // Runs after the listener, so if onUpgrade throws, the exception leaves create with
            // the old version still stored, and the next open reports the same upgrade again.
            database.setVersion(dbVersion);
        }
        return db;
    }

    /** Inserts the entity, or overwrites the row with its id. A new int or long id is set on it. */
    public void saveOrUpdate(Object entity) {
        // A null entity is ignored and nothing is logged.
        if (entity == null) {
            return;
        }
        try {
            save(entity);
        } catch (SQLException e) {
            Log.e(TAG, "saveOrUpdate failed", e);
        }
    }

    /** saveOrUpdate for each entity, all in one transaction: either every row is written or none. */
    public void saveOrUpdateAll(List<?> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // endTransaction in the finally block commits only when setTransactionSuccessful was
        // reached, so a SQLException on any entity rolls back the rows written before it.
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                // Null entries are skipped without failing the batch.
                if (entity != null) {
                    save(entity);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "saveOrUpdateAll failed", e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A new id means an insert; otherwise an update by id, falling back to an insert. An existing
     * table keeps its columns, because IF NOT EXISTS leaves it untouched, so a field added to the
     * class later has no column until execNonQuery adds one.
     */
    private void save(Object entity) {
        TableInfo table = TableInfo.of(entity.getClass());
        database.execSQL(table.createSql());
        Object id = table.getId(entity);
        // The id column is left out, so AUTOINCREMENT picks it, and the returned rowid is written
        // back: an entity saved with id 0 that gets rowid 7 leaves with id 7.
        if (table.isNew(id)) {
            table.setId(entity, database.insertOrThrow(table.name, null, table.values(entity, false)));
        } else if (database.update(table.name, table.values(entity, true), table.idColumn + " = ?",
                new String[]{String.valueOf(id)}) == 0) {
            database.insertOrThrow(table.name, null, table.values(entity, true));
        }
    }

    /** The first row the selector finds, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) {
        // Passing 1 appends LIMIT 1, so at most one row is read.
        List<Object> rows = query(selector, 1);
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) {
        // A limit of 0 adds no LIMIT clause. The cast is unchecked, so a wrong T only fails when
        // an element is used.
        return (List<T>) query(selector, 0);
    }

    /**
     * Every row of the table, unfiltered and in no set order.
     */
    public <T> List<T> findAll(Class<T> entityType) {
        return findAll(Selector.from(entityType));
    }

    /**
     * Only the WHERE values travel as bind arguments; the table name, condition text and ORDER BY
     * term are all joined into the SQL as text.
     */
    private List<Object> query(Selector selector, int limit) {
        TableInfo table = TableInfo.of(selector.getEntityType());
        List<Object> rows = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.name);
        String[] args = null;
        WhereBuilder where = selector.getWhere();
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
            args = where.getArgs();
        }
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        try {
            // Checked inside the try, so a class that was never saved yields an empty list instead
            // of a "no such table" error, and a failing check is logged like a failing query.
            if (!exists(table.name)) {
                return rows;
            }
            // try-with-resources closes the cursor even when read throws its
            // IllegalStateException, which is not caught here.
            try (Cursor cursor = database.rawQuery(sql.toString(), args)) {
                while (cursor.moveToNext()) {
                    rows.add(table.read(cursor));
                }
            }
        } catch (SQLException e) {
            // A failure part way through the cursor returns the rows already read, not an empty
            // list.
            Log.e(TAG, "query failed: " + sql, e);
        }
        return rows;
    }

    /** Deletes the entity's row, found by its id. */
    public void delete(Object entity) {
        if (entity == null) {
            return;
        }
        TableInfo table = TableInfo.of(entity.getClass());
        // A null id turns into "id IS NULL" through WhereBuilder.b.
        delete(table, WhereBuilder.b(table.idColumn, "=", table.getId(entity)));
    }

    /** Deletes the rows of the entity's table that match the condition. */
    public void delete(Class<?> entityType, WhereBuilder where) {
        delete(TableInfo.of(entityType), where);
    }

    public void deleteById(Class<?> entityType, Object id) {
        TableInfo table = TableInfo.of(entityType);
        delete(table, WhereBuilder.b(table.idColumn, "=", id));
    }

    /**
     * The deleted-row count is dropped, and a table that does not exist is left alone.
     */
    private void delete(TableInfo table, WhereBuilder where) {
        try {
            if (exists(table.name)) {
                database.delete(table.name, where.getSql(), where.getArgs());
            }
        } catch (SQLException e) {
            Log.e(TAG, "delete failed", e);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        try {
            return exists(TableInfo.of(entityType).name);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * sqlite_master lists the schema; type = 'table' leaves out indexes and views, and the name is
     * bound, not pasted. COUNT(*) gives exactly one row, so the test comes down to that count.
     */
    private boolean exists(String tableName) {
        try (Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    /** Runs one statement that returns no rows, as given. */
    public void execNonQuery(String sql) throws DbException {
        // execSQL runs a single statement, and rows a SELECT might give are thrown away.
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Runs one query, as given; the caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        try {
            // No bind arguments are passed, so every value has to be in the SQL text, and the open
            // cursor becomes the caller's to close.
            return database.rawQuery(sql, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }
}
