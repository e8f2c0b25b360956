/*
 * Keeps a snapshot of the current device properties from DeviceInfo in the device table, together
 * with a send flag. saveDevice first asks isDeviceChanged whether any stored row already matches
 * every current value, and only when none does it replace the table's contents with one fresh row
 * whose send is 0. getDeviceJson turns an unsent row into a device payload, and markSent sets send
 * to 1 on all rows, after which getDeviceJson returns an empty object until saveDevice writes a
 * new row.
 */
package app.statistics.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.stats.DeviceInfo;
import app.stats.Logger;
import app.stats.util.StatsConfig;
import analytics.payload.DefaultPayload;
import analytics.payload.JsonPayload;
import app.statistics.db.DatabaseManager;

public class DeviceDao {
    private String table = "device";

    /**
     * Updates every row, so it returns the number of rows flagged, or -1 after an exception.
     */
    public int markSent() {
        int result = -1;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("send", 1);
            result = database.update(table, contentValues, null, null);
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return result;
    }

    public synchronized JSONObject getDeviceJson() {
        // Returned as is, empty, when the table has no rows, the first row is already sent, or the
        // query fails.
        JSONObject json = new JSONObject();
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = database.query(table, null, null, null, null, null, null);
            if (cursor != null) {
                JsonPayload payload = new DefaultPayload(StatsConfig.EventType.DEVICE);
                while (cursor.moveToNext()) {
                    int send = cursor.getInt(cursor.getColumnIndex("send"));
                    // Each unsent row overwrites the same payload fields, and the loop stops at
                    // the first sent row. Only eight columns are copied, so did, api_version,
                    // model, mac and resolutions are not included. putValue takes the value first
                    // and the key second.
                    if (send != 1) {
                        payload.putValue(cursor.getString(cursor.getColumnIndex("osVersion")), "osVersion");
                        payload.putValue(cursor.getString(cursor.getColumnIndex("osId")), "osId");
                        payload.putValue(cursor.getString(cursor.getColumnIndex("manufacturer")), "manufacturer");
                        payload.putValue(cursor.getString(cursor.getColumnIndex("brand")), "brand");
                        payload.putValue(cursor.getString(cursor.getColumnIndex("lang")), "lang");
                        payload.putValue(cursor.getString(cursor.getColumnIndex("innerModel")), "innerModel");
                        payload.putValue(cursor.getString(cursor.getColumnIndex("innerVersion")), "innerVersion");
                        payload.putValue(cursor.getString(cursor.getColumnIndex("mfvVersion")), "mfvVersion");
                        json = payload.getJson();
                    } else {
                        break;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return json;
    }

    // Returns true when no stored row matches the current device info.
    public boolean isDeviceChanged() {
        boolean result = false;
        String didStr = "did = ?";
        String apiStr = "api_version = ?";
        String modelStr = "model = ?";
        String innerModelStr = "innerModel = ?";
        String innerVersionStr = "innerVersion = ?";
        String mfvVersionStr = "mfvVersion = ?";
        String osVersionStr = "osVersion = ?";
        String osIdStr = "osId = ?";
        String manufacturerStr = "manufacturer = ?";
        String brandStr = "brand = ?";
        String langStr = "lang = ?";

        // Clauses and values are paired by index, so the two arrays must keep the same order.
        String[] clauses = {didStr, apiStr, modelStr, innerModelStr, innerVersionStr, mfvVersionStr,
                osVersionStr, osIdStr, manufacturerStr, brandStr, langStr};
        String[] values = {DeviceInfo.deviceId, "5.2.1", DeviceInfo.model, DeviceInfo.productName,
                DeviceInfo.buildVersion, DeviceInfo.miFavorVersion, DeviceInfo.osVersion,
                DeviceInfo.displayVersion, DeviceInfo.manufacturer, DeviceInfo.brand, DeviceInfo.language};
        // A null field is stored as SQL NULL, which "= ?" never matches, so it is matched with
        // "is null" instead.
        List<String> args = new ArrayList<>();
        for (int i = 0; i < clauses.length; i++) {
            if (values[i] == null) {
                clauses[i] = clauses[i].replace("= ?", "is null");
            } else {
                // Skipping null values keeps args aligned with the remaining placeholders. For
                // example, with only brand null the selection ends "... and brand is null and lang
                // = ?" and args holds ten values.
                args.add(values[i]);
            }
        }
        // All eleven clauses are joined with " and ", so a stored row matches only when every
        // listed column agrees.
        String selection = TextUtils.join(" and ", clauses);
        String[] selectionArgs = args.toArray(new String[0]);
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);
            // Any matching row means unchanged; an empty or null cursor means changed.
            if (cursor != null && cursor.getCount() > 0) {
                result = false;
            } else {
                result = true;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;

    }

    public synchronized long saveDevice() {
        // isDeviceChanged opens and closes its own handle, so this check runs before the database
        // is opened below.
        if (!isDeviceChanged()) {
            return -1;
        }
        long result = -1;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            //清除老数据。
            database.delete(table, null, null);

            ContentValues values = new ContentValues();
            values.put("did", DeviceInfo.deviceId);
            // This literal must equal the one in isDeviceChanged's arguments, or every call
            // would look like a new device.
            values.put("api_version", "5.2.1");
            values.put("model", DeviceInfo.model);
            values.put("innerVersion", DeviceInfo.buildVersion);
            values.put("innerModel", DeviceInfo.productName);
            values.put("osVersion", DeviceInfo.osVersion);
            values.put("osId", DeviceInfo.displayVersion);
            values.put("manufacturer", DeviceInfo.manufacturer);
            values.put("brand", DeviceInfo.brand);
            values.put("lang", DeviceInfo.language);
            values.put("mfvVersion", DeviceInfo.miFavorVersion);
            // A send of 0 marks the new row as not yet sent, so getDeviceJson will include it; mac
            // and resolutions are not set and stay NULL.
            values.put("send", 0);
            // After a successful insert the table holds exactly this one row; the method returns
            // its row id, or -1 on failure.
            result = database.insert(table, null, values);
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }
}
