/*
 * Stores exception texts in a single-column table, limits how many are kept, and serializes them
 * into an exception payload whose "contents" array holds every stored row. insertException checks
 * the private getExceptionCount before writing, and deleteAll empties the table. Each method opens
 * and closes the shared database on its own.
 */
package app.statistics.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import app.stats.Logger;
import app.stats.util.StatsConfig;
import analytics.event.PageRecord;
import analytics.payload.AppInfoPayload;
import analytics.payload.JsonPayload;
import app.statistics.db.DatabaseManager;

public class ExceptionDao {
    private String table = "exception";

    /**
     * Counts every row through a full query and the cursor's size, returning 0 if the query
     * throws.
     */
    private int getExceptionCount() {
        int count = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = database.query(table, null, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    public String getExceptionJson(Context context) {
        // Stays "" when the table is empty or reading fails, so no payload string is produced for
        // an empty table.
        String expObj = "";
        int count = 0;
        try {
            Cursor cursor = DatabaseManager.getInstance().openDatabase().query(table, null, null, null, null, null, null);
            if (cursor != null) {
                JsonPayload payload = new AppInfoPayload(StatsConfig.EventType.EXCEPTION, context);
                JSONArray array = new JSONArray();
                String value;
                // Rows are read in the table's default order with no limit, unlike the event
                // query.
                while (cursor.moveToNext()) {
                    count++;
                    value = cursor.getString(cursor.getColumnIndex("content"));
                    array.put(value);
                }
                if (count > 0) {
                    payload.putArray("contents", array);
                    expObj = payload.toJsonString();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return expObj;
    }

    public long insertException(PageRecord record) {
        // Because the cap uses integer division, a maxRecords below 100 gives a cap of 0, and
        // inserts stop once one row exists.
        int count = getExceptionCount();
        // The cap is one hundredth of the events cap. For example, a maxRecords of 1000 allows up
        // to 10 rows before inserts return -1.
        if (count > StatsConfig.maxRecords / 100)
            return -1;
        long result = -1;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            // The stored content is the record's page name.
            values.put("content", record.getPageName());
            // Returns the new row id, or -1 when the cap is reached, the insert fails or an
            // exception is thrown.
            result = database.insert(table, null, values);
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    public int deleteAll() {
        int result = -1;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // A null where clause removes every row and returns the number deleted; -1 signals an
            // exception.
            result = database.delete(table, null, null);
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }
}
