/*
 * Drives the game model through its start-up load, a reorder, a removal and package install and
 * uninstall events, checking that its in-memory list and the rows in the FinalDb store agree. A
 * bare activity subclass only counts its updateData calls, so the test can wait for the first bind
 * without a real screen. Of the installed packages, the recognised games land in getItems and the
 * rest in getEditItems. Each later change is awaited until it reaches the database, and finally
 * the game list and settings pushed to Host.adapter are checked.
 */
package com.talletia.gamemode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.LauncherApps;
import android.os.Message;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.data.db.FinalDb;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameListTest {
    /** The first screen's base does the start-up loading; this one only counts the binds. */
    public static class Screen extends BaseActivity {
        /**
         * Written by updateData and read by the awaited condition; it stays zero until the base
         * class has bound data once.
         */
        int binds;

        @Override
        protected void updateData() {
            binds++;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returning false leaves every message unhandled by this screen.
            return false;
        }
    }

    private static List<String> names(List<ItemInfo> items) {
        List<String> names = new ArrayList<>();
        for (ItemInfo item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private static List<String> stored(Application app) {
        // A fresh store is opened per read and closed in finally, so each awaited poll sees the
        // current rows and leaves no connection open.
        FinalDb db = FinalDb.create(app);
        try {
            return names(db.findAll(ItemInfo.class));
        } finally {
            db.close();
        }
    }

    @Test
    public void knownGamesAreAddedStoredInOrderAndFollowInstalls() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        Host.installApp(app, "com.tencent.tmgp.sgame", "Kings");
        Host.installApp(app, "com.example.notes", "Notes");
        Host.installApp(app, "com.supercell.clashofclans", "Clash");
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        GameModel model = GameModel.getInstance(app);

        // Loading runs off the test thread, so the test polls until the screen has bound, the
        // model holds two items and two are stored; of the three installed apps only two are
        // expected to count as games.
        Host.await(() -> screen.binds > 0 && model.getItems().size() == 2 && stored(app).size() == 2);
        List<String> added = names(model.getItems());
        // The stored order must equal the model's order; the move below is checked against it.
        assertEquals(added, stored(app));
        assertTrue(added.contains("Kings") && added.contains("Clash"));
        assertEquals(List.of("Notes"), names(model.getEditItems()));

        // Moving index 0 to 1 swaps the two games: with added as [A, B] the store should become
        // [B, A].
        model.moveItem(0, 1);
        List<String> moved = List.of(added.get(1), added.get(0));
        Host.await(() -> stored(app).equals(moved));
        // After the swap the first item is added.get(1); passing it to updateItem is expected to
        // take it out of the store, leaving only added.get(0).
        model.updateItem(model.getItems().get(0));
        Host.await(() -> stored(app).equals(List.of(added.get(0))));

        LauncherApps launcherApps = app.getSystemService(LauncherApps.class);
        Host.installApp(app, "com.mojang.minecraftpe", "Blocks");
        // The LauncherApps shadow delivers the package-added callback that the model is expected
        // to react to by adding Blocks.
        shadowOf(launcherApps).notifyPackageAdded("com.mojang.minecraftpe");
        Host.await(() -> names(model.getItems()).contains("Blocks") && stored(app).contains("Blocks"));
        // Removing Notes, which is not a game, must also drop it from the candidate list.
        shadowOf(launcherApps).notifyPackageRemoved("com.example.notes");
        Host.await(() -> !names(model.getEditItems()).contains("Notes"));

        // By now the model holds added.get(0) and Blocks, so the pushed game list should have two
        // entries, each written as package/activity.
        Host.await(() -> Host.adapter.gameList != null && Host.adapter.gameList.size() == 2);
        assertTrue(Host.adapter.gameList.contains("com.mojang.minecraftpe/com.mojang.minecraftpe.Main"));
        // After the pushes the booster setting is expected to be 1 and the block-notification
        // setting 2.
        assertEquals("1", Host.adapter.settings.get("key_game_booster"));
        assertEquals("2", Host.adapter.settings.get("key_block_notification_x"));
    }
}
