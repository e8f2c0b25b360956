/*
 * Maps annotated classes to SQLite tables by reflection. The first FinalDb builds one static
 * SQLiteOpenHelper for gamemode.db at version 1 with empty onCreate and onUpgrade, so tables are
 * made lazily: the first use of a class's table runs CREATE TABLE IF NOT EXISTS and records the
 * name in a process-wide set. Rows use the @Id column name for the key and the field name for
 * every other column; String fields map to TEXT and all other fields to INTEGER.
 */
package com.talletia.gamemode.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.gamemode.data.db.annotation.Id;
import com.talletia.gamemode.data.db.annotation.Table;
import com.talletia.gamemode.data.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small ORM over one app database: a class annotated with @Table is a table, its fields are
 * columns except @Transient ones, and the @Id field is the autoincrement key. All instances share
 * one connection; each holds a reference to it until close().
 */
public class FinalDb {
    /**
     * Created once under the class lock with the application context, then shared by every
     * instance.
     */
    private static SQLiteOpenHelper helper;
    /**
     * Table names already created in this process, guarded by synchronizing on the set, so each
     * CREATE runs at most once per name.
     */
    private static final Set<String> createdTables = new HashSet<>();
    private final SQLiteDatabase db;

    private FinalDb(Context context) {
        synchronized (FinalDb.class) {
            if (helper == null) {
                helper = new SQLiteOpenHelper(context.getApplicationContext(), "gamemode.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
            // Each instance takes one extra reference to the connection, which close releases, so
            // every create needs exactly one matching close.
            db = helper.getWritableDatabase();
            db.acquireReference();
        }
    }

    /**
     * Makes a new instance on every call, each with its own reference.
     */
    public static FinalDb create(Context context) {
        return new FinalDb(context);
    }

    public void close() {
        db.releaseReference();
    }

    public <T> List<T> findAll(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        Field idField = idField(clazz);
        // Rows come back sorted by the id column, ascending.
        try (Cursor cursor = db.query(table(clazz), null, null, null, null, null,
                idField.getAnnotation(Id.class).column())) {
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor that is accessible here; otherwise newInstance
                // throws, and the error is rethrown below.
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : columns(clazz)) {
                    // Throws IllegalArgumentException when the table has no column for a field,
                    // for example a field added to the class after its table was created, since
                    // CREATE IF NOT EXISTS leaves an existing table unchanged.
                    int index = cursor.getColumnIndexOrThrow(column(field));
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == long.class) {
                        field.setLong(entity, cursor.getLong(index));
                    } else {
                        // Every type other than String and long goes through setInt, so those
                        // fields must be int or a type that an int widens to.
                        field.setInt(entity, cursor.getInt(index));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as IllegalStateException, and try-with-resources still
            // closes the cursor.
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * Inserts the entity with a new id and writes that id back into it.
     */
    public boolean saveBindId(Object entity) {
        Field idField = idField(entity.getClass());
        // The id field is left out of the values, so SQLite assigns the key; insert returns -1 on
        // failure instead of throwing.
        long id = db.insert(table(entity.getClass()), null, values(entity, idField));
        if (id == -1) {
            return false;
        }
        try {
            // setLong does not narrow to int, so the id field must be a long or a wider type.
            idField.setLong(entity, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public void delete(Object entity) {
        Field idField = idField(entity.getClass());
        // Matches on the entity's current id as a string; an unsaved entity keeps its default id,
        // such as 0, and matches no row, because AUTOINCREMENT keys start at 1.
        db.delete(table(entity.getClass()), idField.getAnnotation(Id.class).column() + " = ?",
                new String[] {String.valueOf(get(idField, entity))});
    }

    /**
     * Writes the entity's columns into the row with the given id.
     */
    public void update(Object entity, long id) {
        Field idField = idField(entity.getClass());
        // The id argument, not the entity's id field, chooses the row, and the id column itself is
        // never written.
        db.update(table(entity.getClass()), values(entity, idField),
                idField.getAnnotation(Id.class).column() + " = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Creates the table on its first use in this process, so each public method calls this before
     * it touches the table.
     */
    private String table(Class<?> clazz) {
        String name = clazz.getAnnotation(Table.class).name();
        synchronized (createdTables) {
            if (!createdTables.contains(name)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                        .append(" (").append(idField(clazz).getAnnotation(Id.class).column())
                        .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(clazz)) {
                    // The id column was already written with the key definition, so it is skipped
                    // here.
                    if (field.getAnnotation(Id.class) == null) {
                        sql.append(", ").append(column(field))
                                .append(field.getType() == String.class ? " TEXT" : " INTEGER");
                    }
                }
                db.execSQL(sql.append(")").toString());
                createdTables.add(name);
            }
        }
        return name;
    }

    /**
     * Makes each field accessible, which the later get and set calls rely on; the field order
     * comes from getDeclaredFields, which Java does not fix.
     */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                    && field.getAnnotation(Transient.class) == null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> clazz) {
        for (Field field : columns(clazz)) {
            if (field.getAnnotation(Id.class) != null) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz + " has no @Id field");
    }

    private static String column(Field field) {
        Id id = field.getAnnotation(Id.class);
        // Every non-key field is stored under its Java field name, so renaming the field renames
        // its column.
        return id != null ? id.column() : field.getName();
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Object entity, Field idField) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (!field.equals(idField)) {
                Object value = get(field, entity);
                // A null field value is stored as SQL NULL.
                if (value == null) {
                    values.putNull(column(field));
                } else if (value instanceof String) {
                    values.put(column(field), (String) value);
                } else {
                    // Any other value is taken as a Number and stored as a long; for example int 7
                    // becomes 7L.
                    values.put(column(field), ((Number) value).longValue());
                }
            }
        }
        return values;
    }
}
