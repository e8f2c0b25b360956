package analytics.event;

import android.content.Context;
import android.text.TextUtils;

import app.stats.Logger;
import app.stats.StatsSdk;
import app.stats.util.NetworkUtils;
import app.stats.util.StatsPrefs;
import app.statistics.db.dao.EventsDao;
import analytics.device.DeviceUtils;
import analytics.upload.EventDispatcher;
import analytics.upload.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * User uses this class to record custom events.<br>
 * Currently support chain style operations.<br>
 * <li>Maximum 3 event names support combined as 1 event name</li><br>
 * <br>
 * Records are saved to the database and uploaded in the background by {@link #upload()}.
 */
public class EventLogger extends TimestampedRecord {

    /**
     * Separator used to join multiple tags.
     */
    public static String EVENT_SEPARATOR = "*|*&";
    /**
     * Separator used to join tags' key and value pair.
     */
    public static String PARAM_SEPARATOR = "*|*%";

    /**
     * Holds the context.
     */
    private Context context;

    /**
     * Event names to be joined into one event.
     */
    private List<String> eventNames;

    /**
     * Params of the event as key value pairs.
     */
    private HashMap<String, String> params;

    /**
     * Create new instance.
     *
     * @param context
     *            system context
     */
    public EventLogger(Context context) {
        this.context = context;
        this.eventNames = new ArrayList<String>();
        this.params = new HashMap<String, String>();
    }

    /**
     * Saves the current event names and params into db.
     */
    private void flush() {
        // Only record when list length is bigger than 0.
        if(eventNames.size() == 0){
            return;
        }

        // Held while the event row is written, so other holders of the same lock do not interleave
        // with it.
        synchronized (StatsSdk.LOCK) {
            try {
                String eventNameTmp = "";
                for (String name :eventNames){
                    eventNameTmp += name + ",";
                }
                // Strips the trailing comma: names "a","b" give "a,b".
                String eventNamesStr = eventNameTmp.substring(0, eventNameTmp.length() - 1);
                String valueStr = "";

                Set<Map.Entry<String, String>> set = params.entrySet();
                Iterator<Map.Entry<String, String>> it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Each pair becomes key + PARAM_SEPARATOR + value, with pairs joined by
                    // EVENT_SEPARATOR; HashMap order is not fixed.
                    valueStr += entry.getKey() + PARAM_SEPARATOR + entry.getValue() + EVENT_SEPARATOR;
                }
                if (!TextUtils.isEmpty(valueStr)) {
                    // Removes the trailing EVENT_SEPARATOR; with no params valueStr stays empty.
                    valueStr = valueStr.substring(0, valueStr.length() - EVENT_SEPARATOR.length());
                }

                EventDispatcher.saveEvent(eventNamesStr, valueStr);
                Logger.debugIfEnabled("event names=" + eventNamesStr + " value=" + valueStr);
            } catch (Exception e) {
                Logger.debug("lwp e=" + e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves the current record and uploads the records to server in a background task.<br>
     *
     * It will not be executed if<br>
     * <p>
     * 1. uploading is disabled or the user experience setting is off. <br>
     * 2. root access privilege is detected and root is not allowed. <br>
     * 3. it is the abroad branch. <br>
     * </p>
     */
    public boolean upload() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The device checks run on the worker thread, and when they fail nothing is saved
                // either.
                if (!DeviceUtils.canUpload(context)) {
                    return;
                }
                // The record must be saved before sending, so this event goes out in the same
                // upload.
                flush();
                if (NetworkUtils.waitForInit()) {
                    sendLog(true);
                }
            }
        };
        // Returns true right away, whether or not the task later saves or uploads anything.
        TaskExecutor.getInstance().execute(task);
        return true;
    }

    /**
     * Adds tag name. It is used to represent a event<p>
     * Support 3 tags joined to represent an event.
     * </p>
     *
     * @param name
     *            the tag name
     * @return this EventLogger object including current name
     */
    public EventLogger addEvent(String name) {
        Logger.debugIfEnabled("push event=" + name);
        if (TextUtils.isEmpty(name)) {
            return this;
        }
        // Names past the third are dropped silently.
        if (eventNames.size() < 3) {
            eventNames.add(name);
        }
        return this;
    }

    /**
     * Adds value for current detail record. key value will save as a pair.<p>
     * A later value under the same key replaces the earlier one.
     * </p>
     *
     * @param key
     *            the key to current tag value. It is used to group up the value and query later.
     * @param value
     *            the value is associated with current key
     * @return this EventLogger object including current tag and current kv
     */
    public EventLogger addParam(String key, String value) {
        Logger.debugIfEnabled("param key=" + key + " value=" + value);
        // A pair with an empty key or value is ignored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return this;
        }
        params.put(key, value);
        return this;
    }

    /**
     * Send log to server.
     * @param force true to force the upload of the records.
     */
    private void sendLog(boolean force) {
        // isUploadAllowed always returns true, so this early return never happens as the code
        // stands.
        if (!isUploadAllowed() && new EventsDao().getEventCount() < 500) {
            return;
        }
        // Stored in seconds. UploadManager resets it to 0 when an event upload fails.
        StatsPrefs.setLastUploadTime(context, System.currentTimeMillis() / 1000);
        UploadManager.getInstance().upload(null, context, force);
    }

    /**
     * Always allows the upload.
     *
     * @return true if it is allowed to do upload.
     */
    private boolean isUploadAllowed() {
        return true;
    }
}
