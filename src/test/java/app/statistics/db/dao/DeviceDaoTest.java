/*
 * Checks that DeviceDao stores the device once, skips an unchanged save after markSent, and stores
 * again once a field changes. An unchanged save gives -1 and leaves getDeviceJson empty; the empty
 * id and null version show that such values don't block the first save.
 */
package app.statistics.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.statistics.db.DatabaseManager;
import app.stats.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDaoTest {
    @Test
    public void anUnchangedDeviceWithUnsetValuesIsStoredAndSentOnce() {
        // The database must be initialized before any DAO is built.
        DatabaseManager.initialize(RuntimeEnvironment.getApplication());
        DeviceInfo.deviceId = "";
        DeviceInfo.model = "M1";
        DeviceInfo.miFavorVersion = null;
        DeviceDao dao = new DeviceDao();
        assertTrue(dao.saveDevice() != -1);
        assertEquals("M1", dao.getDeviceJson().optString("model"));
        dao.markSent();

        assertEquals(-1, dao.saveDevice());
        assertEquals(0, dao.getDeviceJson().length());
        DeviceInfo.model = "M2";
        assertTrue(dao.saveDevice() != -1);
    }
}
