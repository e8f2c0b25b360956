/*
 * Checks that the editable grid's padding cells, which follow the real games, are not treated as
 * games: tapping one while editing must change neither the banner nor the candidate list. It then
 * installs a game while the grid is open and expects the grid to reload with seven cells, and the
 * banner and model to hold all three games once the grid is closed.
 */
package com.talletia.gamemode.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.LauncherApps;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.gamemode.model.GameModel;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class HomeGridPaddingTest {
    @Test
    public void paddingCellsAreNotGamesAndSurviveAReload() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        Host.installApp(app, "com.tencent.tmgp.sgame", "Kings");
        Host.installApp(app, "com.supercell.clashofclans", "Clash");
        GameModeMainProActivity home = (GameModeMainProActivity) Host.start();
        RecyclerView banner = home.findViewById(R.id.bannerRecyclerView);
        Host.await(() -> banner.getAdapter() != null && banner.getAdapter().getItemCount() == 2);

        home.findViewById(R.id.action_view_module).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home.findViewById(R.id.recyclerViewModule);
        Host.drag(grid, HomeScreenTest.cell(grid, 0));
        // Cell 3 lies past the two games, so it is a padding cell; the tap must leave both games
        // in place.
        Host.tap(grid, HomeScreenTest.cell(grid, 3));
        home.onBackPressed();
        // The two back presses close the grid before the banner is counted again.
        home.onBackPressed();
        assertEquals(2, banner.getAdapter().getItemCount());
        AtomicBoolean done = new AtomicBoolean();
        GameModel.getInstance(app).postOnWork(() -> done.set(true));
        Host.await(done::get);
        // No other app is installed, so the candidate list stays empty unless the padding tap was
        // handled as a game removal.
        assertEquals(0, GameModel.getInstance(app).getEditItems().size());

        home.findViewById(R.id.action_view_module).performClick();
        Host.installApp(app, "com.mojang.minecraftpe", "Blocks");
        shadowOf(app.getSystemService(LauncherApps.class)).notifyPackageAdded("com.mojang.minecraftpe");
        // Seven cells for three games: the reload rebuilds the grid with its padding after the new
        // game.
        Host.await(() -> grid.getAdapter().getItemCount() == 7);
        home.onBackPressed();
        assertEquals(3, banner.getAdapter().getItemCount());
        assertEquals(3, GameModel.getInstance(app).getItems().size());
    }
}
