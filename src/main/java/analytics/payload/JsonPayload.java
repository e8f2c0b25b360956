package analytics.payload;

import app.stats.DeviceInfo;
import app.stats.Logger;
import app.stats.util.StatsConfig.EventType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class packaging the collected data into json object.
 */
public abstract class JsonPayload {
    /**
     * json obj used to save info.
     */
    protected JSONObject json;

    /**
     * Creates an instance.
     *
     * @param type
     *            the event type.
     */
    public JsonPayload(EventType type) {
        // A fresh object per payload, so every key written afterwards belongs to this one event
        // type.
        json = new JSONObject();
        try {
            putValue(type.getValue(), "type");
            putValue(DeviceInfo.deviceId, "did");
            putValue(DeviceInfo.model, "model");
            // The SDK version is a fixed string sent with every payload.
            putValue("5.2.1", "sdkVersion");
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Gets string type output.
     *
     * @return the output string
     */
    public String toJsonString() {
        return json.toString();
    }

    /*
     * Gets corresponding json obj.
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Puts a value into the json object, creating nested objects along the key path.
     *
     * @param value
     *            the value of current key
     * @param key
     *            if length is more than one, means it is a jsonobject, so only last one will use value as its value, others
     *            are jsonobjects.
     * @throws JSONException
     *             if the value can't be put
     */

    public void putValue(String value, String... key) throws JSONException {
        // Walks down the key path: putValue(v, "a", "b") produces {"a":{"b":v}} and reuses "a" if
        // it already exists.
        JSONObject temp = json;
        for (int i = 0; i < key.length; i++) {
            if (i == key.length - 1) { // it is the end num.
                // Only the last key receives the value; an existing value under that key is
                // overwritten.
                temp.put(key[i], value);
            } else {
                // judge if it has the same key, if not, create new one
                if (temp.has(key[i])) {
                    // Throws JSONException if the existing value under this key is not an object.
                    temp = temp.getJSONObject(key[i]);
                } else {
                    JSONObject temp2 = new JSONObject();
                    temp.put(key[i], temp2);
                    temp = temp2;
                }
            }
        }
    }

    /**
     * Adds the array at the top level only; a failure is printed and otherwise ignored.
     */
    public void putArray(String key, JSONArray jsonArray){
        try {
            json.put(key, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
