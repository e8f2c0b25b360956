/*
 * Exercises the professional home screen with two games and one other app: tapping the second
 * banner card starts nothing while the first starts its game, a drag in the editable grid reorders
 * the stored games, a new home screen reads that order back, and a drag then tap removes a game.
 * The two static helpers are shared by the other home tests: stored reads the names straight from
 * FinalDb, and cell finds a child view by adapter position.
 */
package com.talletia.gamemode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.gamemode.data.db.FinalDb;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.model.GameModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class HomeScreenTest {
    static List<String> stored() {
        // Opened and closed per call, so awaited polls read the current rows each time.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        try {
            List<String> names = new ArrayList<>();
            for (ItemInfo item : db.findAll(ItemInfo.class)) {
                names.add(item.getName());
            }
            return names;
        } finally {
            db.close();
        }
    }

    static View cell(RecyclerView list, int position) {
        // Returns null when the position is not laid out, so callers idle the main looper first.
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void cardsLaunchGamesAndTheGridReordersAndRemoves() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        Host.installApp(app, "com.tencent.tmgp.sgame", "Kings");
        Host.installApp(app, "com.example.notes", "Notes");
        Host.installApp(app, "com.supercell.clashofclans", "Clash");
        GameModeMainProActivity home = (GameModeMainProActivity) Host.start();
        RecyclerView banner = home.findViewById(R.id.bannerRecyclerView);
        Host.await(() -> banner.getAdapter() != null && banner.getAdapter().getItemCount() == 2
                && stored().size() == 2);
        // Lets the banner lay out so that cell can find its children.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> order = stored();

        cell(banner, 1).findViewById(R.id.item_view_card).performClick();
        // Tapping the second card must leave no started activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        cell(banner, 0).findViewById(R.id.item_view_card).performClick();
        Intent game = shadowOf(app).getNextStartedActivity();
        // The launch intent must name the component of the model's first game.
        assertEquals(GameModel.getInstance(app).getItems().get(0).getComponentName(), game.getComponent());

        home.findViewById(R.id.action_view_module).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home.findViewById(R.id.recyclerViewModule);
        // Dragging cell 0 onto cell 1 swaps the two games in the store: with order [A, B] it
        // becomes [B, A].
        Host.drag(grid, cell(grid, 0), cell(grid, 1));
        List<String> moved = List.of(order.get(1), order.get(0));
        Host.await(() -> stored().equals(moved));

        // The back presses leave the grid and this screen before a new home screen is started.
        home.onBackPressed();
        home.onBackPressed();
        home.onBackPressed();
        GameModeMainProActivity again = (GameModeMainProActivity) Host.start();
        RecyclerView banner2 = again.findViewById(R.id.bannerRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // The new screen's first banner card must show B, the game moved to the front.
        assertEquals(moved.get(0), ((android.widget.TextView) cell(banner2, 0).findViewById(R.id.icon_main_name)).getText());

        again.findViewById(R.id.action_view_module).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid2 = again.findViewById(R.id.recyclerViewModule);
        Host.drag(grid2, cell(grid2, 0));
        Host.tap(grid2, cell(grid2, 0));
        // After the drag and tap, only A is left in the store.
        Host.await(() -> stored().equals(List.of(moved.get(1))));
    }
}
