/*
 * Checks that recreating the simple settings screen while the notification chooser dialog is open
 * keeps the booster switch on, shows no toast and leaves the dialog closed. The booster is
 * switched on first; because its starting state is not fixed here, a second click follows when the
 * first left it off.
 */
package com.talletia.gamemode.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.gamemode.utils.GameModeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class SimpleSettingsTest {
    @Test
    public void theNotificationSelectorOpenOnRotationLeavesTheLastSwitchOn() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        Activity settings = Host.launch(new Intent(app, SettingsActivity.class));
        Fragment page = settings.getFragmentManager().findFragmentById(R.id.content_main);
        SettingsTest.click(page, "key_game_booster");
        // Reading with a default of false means an unset value also gets the second click.
        if (!GameModeUtils.getBooleanOrDefault(app, "key_game_booster", false)) {
            SettingsTest.click(page, "key_game_booster");
        }
        SettingsTest.click(page, "key_block_notification");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // recreate tears down and rebuilds the activity as a rotation would, with the dialog still
        // open.
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameModeUtils.getBooleanOrDefault(app, "key_game_booster", false));
        assertNull(ShadowToast.getLatestToast());
        // Whichever dialog was shown last must not be showing after recreation.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
