/*
 * Wraps an event name and content in an EventRecord stamped with the current millisecond time and
 * inserts it through one lazily created, shared EventsDao.
 */
package analytics.upload;

import analytics.event.EventRecord;
import app.statistics.db.dao.EventsDao;

public class EventDispatcher {
    private static EventsDao eventsDao = null;
    public static void saveEvent(String event, String content){
        EventRecord record = new EventRecord();
        record.setTimestamp(System.currentTimeMillis());
        record.setName(event);
        record.setValue(content);
        dispatch(record);
    }

    public static void dispatch(EventRecord record) {
        // The shared DAO is created without locking; EventLogger.flush calls saveEvent while
        // holding StatsSdk.LOCK.
        if (eventsDao == null) {
            eventsDao = new EventsDao();
        }

        eventsDao.insertEvent(record);
    }
}
