/*
 * Reads an entity class once by reflection into three parallel lists (field, column name, unique
 * flag), plus the id field and the no-argument constructor, and DbUtils drives every statement
 * from them. createSql gives the schema; values turns an entity into ContentValues for insert or
 * update; read turns a cursor row back into a new entity. getId, isNew and setId decide between
 * insert and update and complete an insert. Fields come from the class first and then each
 * superclass up to Object, in the order reflection returns them, and that order is also the
 * table's column order.
 */
package com.landaRen.support.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.IgnoreField;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How one entity class maps to its table: every instance field is a column (named by
 * {@link Column}, else by the field) unless it is static, transient or {@link IgnoreField}.
 * Supported field types: int, long, boolean (stored as INTEGER 0/1) and String (TEXT).
 */
final class TableInfo {
    /**
     * Keyed by class; the concurrent map lets several threads look up at once.
     */
    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<>();

    final String name;
    final String idColumn;
    private final Field idField;
    private final Constructor<?> constructor;
    /**
     * Index i of fields, columns and unique always describes the same column; they are only
     * appended to together, in the constructor.
     */
    private final List<Field> fields = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();
    private final List<Boolean> unique = new ArrayList<>();

    /**
     * The get and the put are separate steps, so two threads missing at once can each build one;
     * both describe the same class, and whichever is stored serves later calls.
     */
    static TableInfo of(Class<?> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            // A constructor that throws caches nothing, so every later call for that class builds
            // again and throws again.
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        Field id = null;
        String idName = null;
        // Walks up to, but not including, Object, so fields inherited from superclasses become
        // columns too.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient, synthetic and @IgnoreField fields never get a column and are
                // neither written nor read.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || field.isAnnotationPresent(IgnoreField.class)) {
                    continue;
                }
                // Called only for its throw: a field of an unsupported type, such as a double,
                // makes of() fail when the mapping is built, not at the first save.
                sqlType(field);
                // Lets private fields be read and written by values, read and setId.
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                String columnName = column != null ? column.column() : field.getName();
                // With more than one @Id field, the last one met in the walk is kept, and each of
                // them remains a column.
                if (field.isAnnotationPresent(Id.class)) {
                    id = field;
                    idName = columnName;
                }
                fields.add(field);
                columns.add(columnName);
                unique.add(field.isAnnotationPresent(Unique.class));
            }
        }
        // Refused up front, because update and delete by id depend on it.
        if (id == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Id field");
        }
        idField = id;
        idColumn = idName;
        try {
            // read builds each row through this constructor; setAccessible allows it to be
            // private.
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    /**
     * Boxed types map like primitives, and only the boxed ones can hold NULL when read.
     */
    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == String.class) {
            return "TEXT";
        }
        throw new IllegalArgumentException("unsupported column type " + t.getName() + " of " + field);
    }

    /** An int or long id is the database's to assign. */
    private boolean isAutoId() {
        Class<?> t = idField.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns.get(i)).append(' ').append(sqlType(field));
            // A reference comparison works because idField is one of the Field objects stored in
            // fields.
            if (field == idField) {
                sql.append(isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else if (unique.get(i)) {
                sql.append(" UNIQUE");
            }
        }
        return sql.append(')').toString();
    }

    /**
     * Wrapped as unchecked because setAccessible was already called for every mapped field.
     */
    Object getId(Object entity) {
        try {
            return idField.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the row has no id yet: a null id, or 0 for an id the database assigns. */
    boolean isNew(Object id) {
        // The Number cast holds because isAutoId has already limited the id to int or long: an id
        // of 0 is new and an id of 5 is not.
        return id == null || (isAutoId() && ((Number) id).longValue() == 0);
    }

    /**
     * A Long cannot be set into an int field by reflection, so the rowid is narrowed to int for
     * int and Integer ids.
     */
    void setId(Object entity, long rowId) {
        try {
            Class<?> t = idField.getType();
            if (t == int.class || t == Integer.class) {
                idField.set(entity, (int) rowId);
            } else {
                idField.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * withId is false only for the insert of a new row, so the database picks the id; both update
     * and the insert after a failed update include it.
     */
    ContentValues values(Object entity, boolean withId) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                if (field == idField && !withId) {
                    continue;
                }
                Object value = field.get(entity);
                String column = columns.get(i);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    // Stored as 1 or 0, which is also how WhereBuilder.b compares booleans.
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else {
                    // Only String can reach this branch, since the constructor rejects every other
                    // field type.
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds an entity from the cursor's current row; a field with no column in it keeps its default. */
    Object read(Cursor cursor) {
        try {
            // A fresh object per row, so rows never share state.
            Object entity = constructor.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                // -1 when the row has no such column, for example a table created before the field
                // was added; the field keeps what the constructor gave it.
                int index = cursor.getColumnIndex(columns.get(i));
                if (index < 0) {
                    continue;
                }
                Field field = fields.get(i);
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    // A NULL column leaves a primitive field at the constructor's value (0 or
                    // false), since null cannot be stored in it.
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Any nonzero value reads as true.
                    field.set(entity, cursor.getInt(index) != 0);
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
