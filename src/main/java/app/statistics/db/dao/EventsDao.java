/*
 * Stores named events with a timestamp and an encoded parameter string, caps how many rows
 * accumulate, and turns the newest rows into an event payload. insertEvent checks getEventCount
 * before writing, and getEventsJson reads at most 500 rows newest first and decodes each into
 * names and params. deleteEvents removes rows whose times appear in a JSON payload of that same
 * shape, or every row when given null or an empty string.
 */
package app.statistics.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.stats.Logger;
import app.stats.util.StatsConfig;
import analytics.event.EventRecord;
import analytics.payload.AppInfoPayload;
import analytics.payload.JsonPayload;
import app.statistics.db.DatabaseManager;

public class EventsDao {
    private String table = "events";

    public long insertEvent(EventRecord event) {
        // The check uses a strict greater-than: with a maxRecords of 1000, an insert at a count of
        // 1000 still succeeds, leaving 1001 rows, and only the next one is refused.
        int count = getEventCount();
        Logger.debug("EventsDao insert count=" + count);
        // Inserts are refused once the row count exceeds StatsConfig.maxRecords.
        if (count > StatsConfig.maxRecords)
            return -1;
        long result = -1;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("time", event.getTimestamp());
            values.put("event", event.getName());
            values.put("value", event.getValue());
            // Returns the new row id, or -1 if the insert fails or throws.
            result = database.insert(table, null, values);
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    public String getEventsJson(Context context) {
        String obj = "";
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // Sorting by time descending before the limit keeps the 500 newest events; older rows
            // stay stored until deleted.
            String queryStatement = "select * from " + table + " order by " + table + "." + "time desc limit 500";
            Cursor cursor = database.rawQuery(queryStatement, null);
            if (cursor != null) {
                JsonPayload payload = new AppInfoPayload(StatsConfig.EventType.EVENT, context);
                JSONArray array = new JSONArray();
                int count = 0;
                while (cursor.moveToNext()) {
                    // Time is read as a string, so the payload carries it as a JSON string, not a
                    // number.
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String name = cursor.getString(cursor.getColumnIndex("event"));
                    String param = cursor.getString(cursor.getColumnIndex("value"));
                    count++;

                    JSONObject innerObj = new JSONObject();
                    // The event column may hold several names separated by commas; for example,
                    // "open,home" becomes ["open","home"].
                    String[] names = name.split(",");

                    JSONArray namesArray = new JSONArray();
                    for (String nameItem : names) {
                        namesArray.put(nameItem);
                    }

                    innerObj.put("time", time);
                    innerObj.put("names", namesArray);

                    if (param != null && param.length() > 0) {
                        // Parameters are pairs separated by "*|*&", and each key is split from its
                        // value by "*|*%". For example, "k*|*%v*|*&x*|*%y" becomes
                        // {"k":"v","x":"y"}. A pair with an empty value or no separator gets "".
                        String[] params = param.split("\\*\\|\\*\\&");
                        JSONObject paramObj = new JSONObject();
                        for (String param_kv : params) {
                            String[] kv = param_kv.split("\\*\\|\\*\\%");
                            // A later pair with the same key replaces the earlier one in paramObj.
                            paramObj.put(kv[0], kv.length > 1 ? kv[1] : "");
                        }
                        innerObj.put("params", paramObj);
                    }
                    array.put(innerObj);
                }
                // The array is attached even when empty, but the string is produced only when at
                // least one row was read; otherwise "" is returned.
                payload.putArray("events", array);
                if (count > 0) {
                    obj = payload.toJsonString();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return obj;
    }

    public void deleteEvents(String content) {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            if (TextUtils.isEmpty(content)) {
                database.delete(table, null, null);
            } else {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray array = jsonObject.optJSONArray("events");
                // One placeholder is added per payload entry, so three events give "delete from
                // events where time IN (?,?,?)", with the times bound as arguments. Every row
                // sharing one of those times is deleted, including rows that were not in the
                // payload.
                String sql = "delete from " + table + " where time IN (";
                String[] times = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    times[i] = object.optString("time");
                    sql = sql + "?";
                    if (i != array.length() - 1) {
                        sql = sql + ",";
                    } else {
                        sql = sql + ")";
                    }
                }
                database.execSQL(sql, times);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public int getEventCount() {
        int count = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // Counts by querying every row and reading the cursor's size; returns 0 when the query
            // fails.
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

}
