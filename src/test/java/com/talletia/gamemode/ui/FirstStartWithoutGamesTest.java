/*
 * Covers a first start where no installed app is a game: the home screen shows its add layout, two
 * apps are added through the picker, one is removed again from the editable grid, and the picker
 * is reopened and confirmed with nothing newly chosen. Because the model works off the test
 * thread, the last check queues a marker task with postOnWork and waits for it before reading the
 * item count.
 */
package com.talletia.gamemode.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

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
public class FirstStartWithoutGamesTest {
    @Test
    public void theHomeShowsItsEmptyStateAndAReopenedPickerHasNothingChecked() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        Host.installApp(app, "com.example.mail", "Mail");
        Host.installApp(app, "com.example.notes", "Notes");
        GameModeMainProActivity home = (GameModeMainProActivity) Host.start();
        GameModel model = GameModel.getInstance(app);
        Host.await(() -> model.getEditItems().size() == 2);
        // With no games, the add layout is what the home screen shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_layout_professional).getVisibility());

        home.findViewById(R.id.view_app_add).performClick();
        Activity picker = Host.next();
        RecyclerView list = picker.findViewById(R.id.recyclerViewModule);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows 1 and 2 are the two apps; row 0 is left alone.
        for (int position = 1; position <= 2; position++) {
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon_item_layout).performClick();
        }
        picker.findViewById(R.id.action_add).performClick();
        Host.await(() -> model.getItems().size() == 2);
        Host.pauseAndResume(home);

        home.findViewById(R.id.action_view_module).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home.findViewById(R.id.recyclerViewModule);
        // A drag then a tap on the same cell removes that game, which should move it back to the
        // candidates: one item, one candidate.
        Host.drag(grid, HomeScreenTest.cell(grid, 0));
        Host.tap(grid, HomeScreenTest.cell(grid, 0));
        Host.await(() -> model.getItems().size() == 1 && model.getEditItems().size() == 1);

        home.findViewById(R.id.action_add).performClick();
        Activity again = Host.next();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the reopened picker must not change the one game left.
        again.findViewById(R.id.action_add).performClick();
        AtomicBoolean done = new AtomicBoolean();
        // Nothing else signals that the confirm's work has finished, so a marker task is queued
        // after it and awaited.
        model.postOnWork(() -> done.set(true));
        Host.await(done::get);
        assertEquals(1, model.getItems().size());
    }
}
