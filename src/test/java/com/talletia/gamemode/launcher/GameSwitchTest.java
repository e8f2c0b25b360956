/*
 * Drives GameAppChangeTaskService with the intents sent when the foreground app changes. An init
 * intent turns the booster setting on. Switching into the game starts the floating entrance with
 * SHOW, reports a stats event, and lets an incoming message broadcast set the notification flag.
 * Switching out sends CLOSE, after which the same broadcast no longer sets the flag. Each start is
 * awaited until the service stops itself with that start id, so the steps run strictly in order.
 */
package com.talletia.gamemode.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.stats.StatsUploadTest;
import com.talletia.gamemode.Host;
import com.talletia.gamemode.mipop.FloatingWindowEntranceService;
import com.talletia.gamemode.model.GameModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class GameSwitchTest {
    /**
     * The same package is both installed as an app and named as the foreground app in every switch
     * intent.
     */
    static final String GAME = "com.tencent.tmgp.sgame";

    /** Starts the task service as the system does when the foreground app changes, and waits for it to stop. */
    static void switchTo(int targetMode, int startId) {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 1 enters the game and mode 0 leaves it, as the SHOW and CLOSE actions asserted
        // below show.
        Intent intent = new Intent(app, GameAppChangeTaskService.class)
                .putExtra("gm_fore_app_changed_switch", targetMode)
                .putExtra("gm_fore_application", GAME)
                .putExtra("gm_fore_application_cold_boot", true);
        ServiceController<GameAppChangeTaskService> service =
                Robolectric.buildService(GameAppChangeTaskService.class, intent).create().startCommand(0, startId);
        // stopSelf with this start id marks the work for this one start as finished.
        Host.await(() -> shadowOf(service.get()).getStopSelfId() == startId);
        // Destroying the instance lets the next call build a fresh service.
        service.destroy();
    }

    static void imBroadcast(boolean cancel) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.gamemode.action.IM_NOTIFICATION")
                .putExtra("package", "com.tencent.mm").putExtra("isCancel", cancel));
        Host.await(() -> true);
    }

    @Test
    public void anInitThenEnteringAGameRegistersTheImReceiverAndShowsTheEntranceAndLeavingTakesThemBack() {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        ServiceController<GameAppChangeTaskService> init = Robolectric.buildService(GameAppChangeTaskService.class,
                new Intent(app, GameAppChangeTaskService.class).putExtra("gm_init_data", 1)).create().startCommand(0, 7);
        // The init start ends with the booster switched on, written as "1" in the vendor settings.
        Host.await(() -> "1".equals(Host.adapter.settings.get("key_game_booster")));
        Host.await(() -> shadowOf(init.get()).getStopSelfId() == 7);
        init.destroy();

        Host.installApp(app, GAME, "Kings");
        Host.start();
        // Waiting for one model item makes the game known before the switch into it.
        Host.await(() -> GameModel.getInstance(app).getItems().size() == 1);

        switchTo(1, 1);
        assertEquals("SHOW", Host.nextStartedService(FloatingWindowEntranceService.class).getAction());
        Host.await(() -> StatsUploadTest.sent("upload", "event", "StartGameOnGameMode"));
        imBroadcast(true);
        // A cancel broadcast leaves the flag unset, while the plain one below writes "1".
        assertNull(Host.adapter.settings.get("0:im_wechat_new_notification"));
        imBroadcast(false);
        assertEquals("1", Host.adapter.settings.get("0:im_wechat_new_notification"));

        switchTo(0, 2);
        assertEquals("CLOSE", Host.nextStartedService(FloatingWindowEntranceService.class).getAction());
        // The flag is removed first, so the null read below shows that the broadcast no longer
        // writes it after leaving, rather than a value left over from before.
        Host.adapter.settings.remove("0:im_wechat_new_notification");
        imBroadcast(false);
        assertNull(Host.adapter.settings.get("0:im_wechat_new_notification"));
    }
}
