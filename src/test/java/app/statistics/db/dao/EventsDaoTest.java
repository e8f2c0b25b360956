/*
 * Stores one event with the given value and checks that getEventsJson puts an AppName param
 * holding an empty string into the first event's params, rather than leaving it out.
 */
package app.statistics.db.dao;

import static org.junit.Assert.assertEquals;

import analytics.event.EventRecord;
import app.statistics.db.DatabaseManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsDaoTest {
    @Test
    public void aParamWithAnEmptyValueIsSentWithTheBatch() throws Exception {
        // The database must be initialized before any DAO is built.
        DatabaseManager.initialize(RuntimeEnvironment.getApplication());
        EventRecord event = new EventRecord();
        event.setName("StartGameFromAssistant");
        event.setValue("AppName*|*%");
        EventsDao dao = new EventsDao();
        dao.insertEvent(event);

        JSONObject sent = new JSONObject(dao.getEventsJson(RuntimeEnvironment.getApplication()));
        assertEquals("", sent.getJSONArray("events").getJSONObject(0).getJSONObject("params").getString("AppName"));
    }
}
