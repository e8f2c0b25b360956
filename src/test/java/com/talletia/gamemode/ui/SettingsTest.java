/*
 * Opens the settings screen from home and visits its pages in turn, flipping a switch on each.
 * Each value is checked in GameModeUtils storage and in Host.adapter's settings map. The helpers
 * find a preference's row in a PreferenceFragment list and click it, and find a fragment inside
 * whichever settings page is visible. Some switches open a detail layout that back closes again,
 * and turning the pop back on asks through a dialog before writing the package's overlay entry.
 */
package com.talletia.gamemode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.gamemode.utils.GameModeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class SettingsTest {
    /** A tap on the preference's row. */
    static void click(Fragment fragment, String key) {
        // The cast fails for any fragment that is not a preference fragment.
        PreferenceFragment preferences = (PreferenceFragment) fragment;
        ListView list = preferences.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity because a preference list's adapter hands out the
            // Preference objects themselves.
            if (adapter.getItem(i) == preferences.findPreference(key)) {
                // performItemClick goes through the list's item click listener, the path a finger
                // tap takes, and idling afterwards lets any posted dialog or page change run.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when the key is not in the hierarchy or its row is not displayed.
        throw new AssertionError(key + " is not shown");
    }

    static Fragment child(Activity activity, int page, int fragmentId) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null while nothing sits in main_settings_content; otherwise looks fragmentId up
        // among the visible page's child fragments.
        return activity.getFragmentManager().findFragmentById(R.id.main_settings_content) == null ? null
                : visiblePage(activity).getChildFragmentManager().findFragmentById(fragmentId);
    }

    static Fragment visiblePage(Activity activity) {
        for (Fragment page : activity.getFragmentManager().getFragments()) {
            // Pages that are added but not visible are skipped; the first visible one wins.
            if (page.isVisible()) {
                return page;
            }
        }
        throw new AssertionError("no page");
    }

    @Test
    public void everyPageOpensAndItsSwitchesReachTheStoreAndTheVendor() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        Activity home = Host.start();
        // Waits until start-up has pushed the booster as 1 before opening settings.
        Host.await(() -> "1".equals(Host.adapter.settings.get("key_game_booster")));
        home.findViewById(R.id.action_settings).performClick();
        Activity settings = Host.next();

        // Stores this package's overlay entry as 0, so turning the pop back on has to go through
        // the permission dialog.
        Host.adapter.settings.put("0:show_on_other_app/" + app.getPackageName(), "0");
        Fragment control = child(settings, 0, R.id.general_control);
        // The first click turns the pop off, which needs no dialog.
        click(control, "key_start_pop");
        assertFalse(GameModeUtils.getBooleanOrDefault(app, "key_start_pop", true));
        click(control, "key_start_pop");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog is expected to set the package's overlay entry to 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", Host.adapter.settings.get("0:show_on_other_app/" + app.getPackageName()));

        settings.findViewById(R.id.rb_optimiazation).performClick();
        // The page shows the booster off when nothing is stored (its own default): on, then off.
        click(child(settings, 1, R.id.optimization_prefs), "key_game_booster");
        click(child(settings, 1, R.id.optimization_prefs), "key_game_booster");
        assertFalse(GameModeUtils.getBooleanOrDefault(app, "key_game_booster", true));
        // The off state also reaches the vendor map as 0.
        assertEquals("0", Host.adapter.settings.get("key_game_booster"));

        settings.findViewById(R.id.rb_enhancement).performClick();
        click(child(settings, 2, R.id.enhancement_prefs), "key_bluetooth_stereo");
        // The stereo switch opens its detail layout; back returns to the page's main layout rather
        // than leaving settings.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bt_detail_layout).getVisibility());
        settings.onBackPressed();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.enhancement_main_layout).getVisibility());

        settings.findViewById(R.id.rb_game_dnd).performClick();
        click(child(settings, 3, R.id.dnd_prefs), "key_gesture_lock");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.gesture_detail_layout).getVisibility());
        settings.onBackPressed();
        // This switch opens the notification chooser; picking block-all stores 1 both in local
        // storage and in the vendor map.
        click(child(settings, 3, R.id.dnd_prefs), "key_block_notification");
        View notification = settings.findViewById(R.id.hide_notification_layout);
        assertEquals(View.VISIBLE, notification.getVisibility());
        notification.findViewById(R.id.block_all_layout).performClick();
        assertEquals(1, GameModeUtils.getIntOrDefault(app, "key_block_notification_x", -1));
        assertEquals("1", Host.adapter.settings.get("key_block_notification_x"));

        settings.findViewById(R.id.rb_update).performClick();
        // The update page only needs its preference fragment in place.
        assertTrue(child(settings, 4, R.id.update_prefs) != null);
    }
}
