/*
 * With the network proxy's eventEnabled flag off, checks that the device record is still uploaded
 * while events stay in the local database: one event after start, two after a setting change, and
 * no event upload at all.
 */
package app.stats;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import app.statistics.db.dao.EventsDao;
import com.talletia.gamemode.Host;
import com.talletia.gamemode.utils.StatisticsReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsSwitchTest {
    @Test
    public void eventsStayLocalWhenTheServerTurnsThemOff() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        // Set before StatisticsReporter exists, so the flag is in force from its first request.
        Host.netProxy.eventEnabled = false;
        StatisticsReporter.getInstance();
        // Runs the main looper until the device upload and the first stored event have both shown
        // up.
        Host.await(() -> StatsUploadTest.sent("upload", "device", "\"osVersion\"")
                && new EventsDao().getEventCount() == 1);

        StatisticsReporter.getInstance().reportModifySetting("key_game_booster");
        Host.await(() -> new EventsDao().getEventCount() == 2);
        assertFalse(StatsUploadTest.sent("upload", "event", ""));
    }
}
