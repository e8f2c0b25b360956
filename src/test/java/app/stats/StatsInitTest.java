/*
 * Puts an integer zte_appuid into the app's manifest metadata and checks that StatsSdk.init
 * succeeds and stores it in DeviceInfo.appId as the string "123".
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.talletia.gamemode.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsInitTest {
    @Test
    public void aNumericAppIdFromTheManifestIsRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs first, so the services the app binds are in place before init.
        Host.handIn(app);
        Bundle metaData = new Bundle();
        metaData.putInt("zte_appuid", 123);
        // Set on the package manager's stored package info, which is where manifest metadata is
        // read from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        assertTrue(new StatsSdk(app).init(app, null, null));
        assertEquals("123", DeviceInfo.appId);
    }
}
