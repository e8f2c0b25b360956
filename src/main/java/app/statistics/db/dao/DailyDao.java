/*
 * Records at most one launch row per calendar day and turns the stored rows into a launch payload.
 * insertDaily decides by comparing today's date with the date kept in preferences, getLaunchJson
 * reads every row into a "launch" array, and deleteRecords empties the table. Each method pairs
 * openDatabase with closeDatabase in a finally block so the shared reference count stays balanced.
 */
package app.statistics.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import app.stats.Logger;
import app.stats.util.DateUtils;
import app.stats.util.StatsConfig;
import app.stats.util.StatsPrefs;
import analytics.payload.AppInfoPayload;
import analytics.payload.JsonPayload;
import app.statistics.db.DatabaseManager;

public class DailyDao {

    /**
     * Static lock held by insertDaily so two concurrent calls cannot both read the old preference
     * date and insert two rows for the same day.
     */
    public static final Byte[] LOCK = new Byte[0];
    private String table = "daily";

    public String getLaunchJson(Context context) {

        // Stays empty when the table has no rows or the query fails, so callers can test for an
        // empty string.
        String launchObj = "";
        int count = 0;
        try {
            Cursor cursor = DatabaseManager.getInstance().openDatabase().query(table, null, null, null, null, null, null);
            if (cursor != null) {
                JsonPayload payload = new AppInfoPayload(StatsConfig.EventType.LAUNCH, context);
                JSONArray array = new JSONArray();
                String value;
                while (cursor.moveToNext()) {
                    count++;
                    value = cursor.getString(cursor.getColumnIndex("day"));
                    array.put(value);
                }
                if (count > 0) {
                    payload.putArray("launch", array);
                    launchObj = payload.toJsonString();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return launchObj;
    }

    public long insertDaily(Context context) {
        synchronized (LOCK) {
            long result = -1;
            String cur = DateUtils.today();
            String lastDate = StatsPrefs.getDailyStats(context);
            Logger.debugIfEnabled("DailyDao:cur = " + cur + " lastDate = " + lastDate);
            // If the stored date already equals today's, ignoring case, nothing is written and -1
            // is returned.
            if (!lastDate.equalsIgnoreCase(cur)) {
                try {
                    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
                    ContentValues values = new ContentValues();
                    // The day column receives the current time in milliseconds as text; the date
                    // string itself is kept only in preferences.
                    values.put("day", Long.toString(System.currentTimeMillis()));
                    // Only an exception skips the preference update below; an insert result of -1
                    // does not.
                    result = database.insert(table, null, values);
                    //设置写入哪一天日志文件
                    StatsPrefs.setDailyStats(context, cur);
                    Logger.debugIfEnabled("DailyDao:writeDaily = " + cur);
                } catch (Exception e) {
                    Logger.error(e.toString());
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
            return result;
        }

    }

    public int deleteRecords() {
        int result = -1;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // A null where clause deletes every row and returns how many were removed; -1 means an
            // exception occurred.
            result = database.delete(table, null, null);
            Logger.info("DailyDao_deleteRecord");
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }
}
