/*
 * Checks the normal reporting path: after a setting change, the setting event and a start event
 * both reach the proxy as event uploads, the launch config and device record are sent, and the
 * local event table ends up empty. sent scans the requests the proxy recorded, each held as kind,
 * type and body.
 */
package app.stats;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.statistics.db.dao.EventsDao;
import com.talletia.gamemode.Host;
import com.talletia.gamemode.utils.StatisticsReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsUploadTest {
    public static boolean sent(String kind, String type, String text) {
        // The list's lock is held for the whole scan.
        synchronized (Host.netProxy.requests) {
            for (String[] request : Host.netProxy.requests) {
                // The body is matched with contains, so an empty text matches any request of that
                // kind and type.
                if (request[0].equals(kind) && request[1].equals(type) && request[2].contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launchDeviceAndEventRecordsAreUploadedAndRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        StatisticsReporter.getInstance().reportModifySetting("key_game_booster");

        Host.await(() -> sent("upload", "event", "ModifyGameBooster") && sent("upload", "event", "GameAssistantIn"));
        assertTrue(sent("config", "launch", "\"launch\":["));
        assertTrue(sent("upload", "device", "\"osVersion\""));
        // Uploaded events are removed, so the count reaches zero only after every upload has
        // finished.
        Host.await(() -> new EventsDao().getEventCount() == 0);
    }
}
