/*
 * Walks a first start end to end: the launcher intent opens the guide with a dialog, and the home
 * screen then starts with one recognised game and two other apps, which the picker adds. Switching
 * to the simple edition shows the same games, becomes the screen a later start opens, and leads on
 * to the settings screen. Each step relies on Host to start activities and to wait for the model's
 * background work before checking views.
 */
package com.talletia.gamemode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.gamemode.model.GameModel;
import com.talletia.gamemode.ui.guide.GuideActivity;
import com.talletia.gamemode.utils.GameModeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class FirstRunTest {
    @Test
    public void guideThenPickerThenSimpleEditionWhichTheNextStartOpens() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        Host.installApp(app, "com.tencent.tmgp.sgame", "Kings");
        Host.installApp(app, "com.example.mail", "Mail");
        Host.installApp(app, "com.example.notes", "Notes");
        // The app's own launcher entry is used so that the first-run routing, not a directly named
        // activity, decides what opens.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(Host.launch(launcher) instanceof GuideActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        GameModeMainProActivity home = (GameModeMainProActivity) Host.start();
        // Reaching home is expected to clear the first-use flag, which reads as true while unset.
        assertFalse(GameModeUtils.getBooleanOrDefault(app, "first_use_update", true));
        GameModel model = GameModel.getInstance(app);
        // One of the three installed apps is a game; the other two are offered for adding.
        Host.await(() -> model.getItems().size() == 1 && model.getEditItems().size() == 2);

        home.findViewById(R.id.action_add).performClick();
        Activity picker = Host.next();
        RecyclerView list = picker.findViewById(R.id.recyclerViewModule);
        // The picker's list binds its rows on the main looper, so the looper is drained before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows for two candidate apps: the apps sit at positions 1 and 2, which is why the
        // clicks below skip position 0.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int position = 1; position <= 2; position++) {
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon_item_layout).performClick();
        }
        picker.findViewById(R.id.action_add).performClick();
        assertTrue(picker.isFinishing());
        Host.await(() -> model.getItems().size() == 3);
        // Pausing and resuming lets home pick up the added games before its banner is counted.
        Host.pauseAndResume(home);
        RecyclerView banner = home.findViewById(R.id.bannerRecyclerView);
        assertEquals(3, banner.getAdapter().getItemCount());

        home.findViewById(R.id.action_switch).performClick();
        Activity simple = Host.next();
        assertTrue(simple instanceof GameModeMainSimActivity);
        RecyclerView grid = simple.findViewById(R.id.recyclerViewModule);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid has one cell more than the three games, and its first cell must name the
        // model's first game.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(model.getItems().get(0).getName(), ((android.widget.TextView) HomeScreenTest.cell(grid, 0)
                .findViewById(R.id.icon_name)).getText());

        // A fresh start now lands on the simple edition, so the switch has been remembered.
        assertTrue(Host.start() instanceof GameModeMainSimActivity);
        simple.findViewById(R.id.action_settings).performClick();
        Activity settings = Host.next();
        assertTrue(settings instanceof SettingsActivity);
        shadowOf(Looper.getMainLooper()).idle();
        // From the simple edition the settings screen shows GamePrefFragment in content_main, the
        // layout SimpleSettingsTest also relies on.
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.content_main) instanceof GamePrefFragment);
    }
}
