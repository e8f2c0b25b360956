/*
 * Summarizes page-view rows into one object per session. querySessionIds lists the distinct
 * sessions that have at least one row with an outTime other than -1, and addSessionSummary reads
 * those rows for each session in inTime order and appends a summary to the shared array.
 * getPageViewJson opens the database once, passes that handle to both helpers, and releases it
 * once in its finally block; deleteAll empties the table.
 */
package app.statistics.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.stats.Logger;
import app.stats.util.StatsConfig;
import analytics.payload.AppInfoPayload;
import analytics.payload.JsonPayload;
import app.statistics.db.DatabaseManager;

public class PageViewDao {
    private String table = "pv";

    public String getPageViewJson(Context context) {
        String pvObj = "";
        // The helpers do not open their own handle, so the reference count rises by one for the
        // whole call.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        JsonPayload payload = new AppInfoPayload(StatsConfig.EventType.PAGEVIEW, context);
        try {
            int count = 0;
            JSONArray array = new JSONArray();

            ArrayList<Integer> sessionIds = querySessionIds(database);

            for (Integer sessionId : sessionIds) {
                addSessionSummary(database, array, sessionId);
                count++;
            }
            payload.putArray("pvArray", array);
            // count equals the number of sessions, so with no qualifying rows the method returns
            // "".
            if (count > 0) {
                pvObj = payload.toJsonString();
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return pvObj;
    }

    private void addSessionSummary(SQLiteDatabase database, JSONArray array, Integer sessionId) throws JSONException {
        String[] columns = new String[]{"activity", "inTime", "outTime"};
        String selection = "outTime != ? and sessionid = ?";
        // The same outTime filter as querySessionIds keeps each listed session non-empty and
        // leaves rows with outTime -1 out of both the summary and its duration.
        String[] args = new String[]{"-1", String.valueOf(sessionId)};
        String order = "inTime asc";
        Cursor cursor = database.query(table, columns, selection, args, null, null, order, null);

        if (cursor != null) {
            String activity;
            long inTime, outTime;
            JSONArray pvArray = new JSONArray();
            // startTime ends as the smallest inTime and endTime as the largest outTime; for rows
            // (100, 150) and (200, 260), duration is 260 - 100 = 160 and degree is 2.
            long startTime = 999999999999L, endTime = 0;
            while (cursor.moveToNext()) {
                activity = cursor.getString(cursor.getColumnIndex("activity"));
                inTime = cursor.getLong(cursor.getColumnIndex("inTime"));
                outTime = cursor.getLong(cursor.getColumnIndex("outTime"));

                if (startTime > inTime) {
                    startTime = inTime;
                }
                if (endTime < outTime) {
                    endTime = outTime;
                }

                JSONObject obj = new JSONObject();
                obj.put("activity", activity);
                obj.put("inTime", inTime);
                obj.put("outTime", outTime);
                pvArray.put(obj);
            }
            JSONObject pvObj = new JSONObject();
            pvObj.put("duration", endTime - startTime);
            // degree is the number of rows summarized for the session.
            pvObj.put("degree", pvArray.length());
            pvObj.put("startTime", startTime);
            pvObj.put("array", pvArray);
            cursor.close();
            array.put(pvObj);
        }
    }

    private ArrayList<Integer> querySessionIds(SQLiteDatabase database) {
        ArrayList<Integer> sessionIds = new ArrayList<>();
        // DISTINCT returns each session once even when it has many rows.
        Cursor cursorids = database.rawQuery("SELECT distinct sessionid FROM " + table + " WHERE outTime != ?", new String[]{"-1"});
        while (cursorids.moveToNext()) {
            sessionIds.add(cursorids.getInt(cursorids.getColumnIndex("sessionid")));
        }
        cursorids.close();
        return sessionIds;
    }

    public int deleteAll() {
        int result = -1;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            result = database.delete(table, null, null);
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }
}
