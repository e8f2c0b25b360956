/*
 * Starts ShieldKeyService with an empty intent once game mode is marked on in the vendor settings.
 * Each click on the pop's key button flips game_mode_key_lock between "1" and "0". The service
 * then stops itself with its window gone and, after destroy, has left the foreground.
 */
package com.talletia.gamemode.mipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.gamemode.mipop.pop.ShieldKeyService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class KeyLockPopTest {
    @Test
    public void theKeyLockPopTogglesTheLockInTheVendorThenTheServiceStops() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Host.handIn(app);
        Host.start();
        Host.await(() -> "1".equals(Host.adapter.settings.get("key_game_booster")));
        // Game mode is written under the "0:" key before the service starts, while the lock below
        // is read back under the "1:" key.
        Host.adapter.settings.put("0:GAME_MODE", "1");

        // ImPopTest.start sets the component on the empty intent.
        ServiceController<ShieldKeyService> service = ImPopTest.start(ShieldKeyService.class, new Intent(), 1);
        View lock = Host.overlays().get(0).findViewById(R.id.key_event_button);
        // The first click turns the lock on and the second turns it off again.
        lock.performClick();
        assertEquals("1", Host.adapter.settings.get("1:game_mode_key_lock"));
        lock.performClick();
        assertEquals("0", Host.adapter.settings.get("1:game_mode_key_lock"));

        Host.await(() -> shadowOf(service.get()).isStoppedBySelf());
        // Once the service has stopped itself, no overlay window is left.
        assertEquals(Collections.emptyList(), Host.overlays());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
