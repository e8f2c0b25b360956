/*
 * Manages one named table in a SQLite database: it is created through the subclass's createTables,
 * dropped and recreated on any version change, and open to counting, deletion, bulk
 * insert-or-replace, full rebuild and paged reads. A disk-full error sets the disabled flag, which
 * stops later deletes, inserts and rebuilds. The reads in count and queryRange do not check that
 * flag.
 */
package com.talletia.gamemode.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * 管理数据库表的创建、删除、重建
 * 子类必须重载 createTables 方法，在其中创建数据表
 */

public abstract class SqliteCacheTable {
    private final String tableName;
    private final DbOpenHelper openHelper;
    /**
     * Set only by onDiskFull and reset by no method, so one full-disk error disables writes for
     * the life of the object.
     */
    private boolean disabled;   // 数据库磁盘已满的情况下禁用

    public SqliteCacheTable(Context context, String dbName, int dbVersion, String tableName) {
        this.tableName = tableName;
        this.openHelper = new DbOpenHelper(context, dbName, dbVersion);
        disabled = false;
    }

    public int count() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // The table name is concatenated into the SQL, so it must be a valid identifier; opening
        // the database and running the query sit outside the try, so their exceptions reach the
        // caller.
        Cursor accountCursor = db.rawQuery("select count(*) from " + tableName, null);
        int count = 0;
        try {
            if (accountCursor != null && accountCursor.moveToFirst()) {
                count = accountCursor.getInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            count = 0;
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }
        return count;
    }

    public void deleteRows(String where, String[] whereArgs) {
        if (disabled) return;
        try {
            // Other SQLite errors are only logged, and the caller is not told that nothing was
            // deleted.
            openHelper.getWritableDatabase().delete(tableName, where, whereArgs);
        } catch (SQLiteFullException e) {
            onDiskFull(e);
        } catch (SQLiteException e) {
            Log.d("GameSQLiteCacheHelper", "delete exception:" + e.getMessage());
        }
    }

    public void insertOrReplaceAll(List<ContentValues> cvs) {
        if (disabled) return;

        SQLiteDatabase db = openHelper.getWritableDatabase();
        // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every earlier insert.
        db.beginTransaction();
        try {
            for (ContentValues cv : cvs) {
                // CONFLICT_REPLACE removes an existing row that clashes on a unique key before
                // inserting, so sending the same key again overwrites that row.
                db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            onDiskFull(e);
        } catch (Exception e) {
            Log.d("GameSQLiteCacheHelper", "insertOrReplace exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除并重建数据表
     */
    public void recreateTable() {
        if (disabled) return;

        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The drop and the create share one transaction, so if createTables fails the drop is
            // rolled back and the old table survives.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            createTables(db);
            db.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            onDiskFull(e);
        } catch (Exception e) {
            Log.d("GameSQLiteCacheHelper", "insertOrReplace exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据start、amount获取部分表内容
     * 使用时候注意分页
     */

    public Cursor queryRange(int start, int amount){
        SQLiteDatabase db= openHelper.getReadableDatabase();
        // Example: start 20 and amount 10 skip 20 rows and return the next 10, in SQLite's row
        // order since there is no ORDER BY; the caller must close the returned cursor.
        return db.rawQuery("select * from "+tableName+" limit ?,?",
                new String[]{String.valueOf(start),String.valueOf(amount)});
    }

    protected abstract void createTables(SQLiteDatabase db);

    private void onDiskFull(SQLiteFullException e) {
        e.printStackTrace();
        disabled = true;
    }

    /**
     * Opens the database by name and version; creation, upgrade and downgrade all end in the
     * subclass's createTables.
     */
    private class DbOpenHelper extends SQLiteOpenHelper {
        public DbOpenHelper(Context context, String dbName, int dbVersion) {
            super(context, dbName, null, dbVersion);
        }

        private void dropAndCreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldv, int newv) {
            // Any version mismatch, up or down, drops all rows instead of migrating them.
            if (oldv != newv) {
                dropAndCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
            if (oldv != newv) {
                dropAndCreate(db);
            }
        }
    }
}
