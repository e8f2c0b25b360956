/*
 * Exercises FloatingWindowEntranceService and its overlay windows, found through Host.overlays. A
 * show intent adds the arrow and a first-entry guide, and the guide's button removes the guide and
 * stores first_enter_gamemode as false. Swiping the arrow opens the controller pane. Its settings
 * button swaps the pane for a settings window, whose network optimizer row writes both the app
 * preference and the vendor setting. A touch in the middle of the pane closes it through a service
 * start, and a close intent removes every window and stops the service.
 */
package com.talletia.gamemode.mipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.gamemode.service.GameAppDataService;
import com.talletia.gamemode.utils.FrameLayoutController;
import com.talletia.gamemode.utils.FrameLayoutSettings;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.gamemode.utils.LinearLayoutArrowButton;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class FloatingEntranceTest {
    /**
     * Returns the first attached overlay of the given type, or null when none is attached.
     */
    static <T extends View> T window(Class<T> type) {
        for (View view : Host.overlays()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Runs tasks posted by the touch so window changes are visible to the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 25 px move to the right from (5, 5) is the gesture that opens the pane; the pane is looked
     * up afterwards and is null if it did not open.
     */
    static FrameLayoutController swipe(LinearLayoutArrowButton arrow) {
        touch(arrow, MotionEvent.ACTION_DOWN, 5, 5);
        touch(arrow, MotionEvent.ACTION_MOVE, 30, 5);
        return window(FrameLayoutController.class);
    }

    @Test
    public void theArrowOpensThePaneWhoseSettingsReachTheVendorAndCloseRemovesEveryWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted so the service may add windows.
        ShadowSettings.setCanDrawOverlays(true);
        Host.handIn(app);
        Host.start();
        Host.await(() -> "1".equals(Host.adapter.settings.get("key_game_booster")));
        GameModeUtils.putBoolean(app, "key_network_optimizer", true);
        Host.bindOwnService(GameAppDataService.class);

        ServiceController<FloatingWindowEntranceService> service = Robolectric.buildService(
                FloatingWindowEntranceService.class,
                FloatingWindowEntranceService.getShowIntent(app, FloatingWindowEntranceService.class))
                .create().startCommand(0, 1);
        LinearLayoutArrowButton arrow = window(LinearLayoutArrowButton.class);
        // The arrow plus the guide shown on first entry.
        assertEquals(2, Host.overlays().size());
        // A second show intent with the same start id adds no further window.
        service.withIntent(FloatingWindowEntranceService.getShowIntent(app, FloatingWindowEntranceService.class))
                .startCommand(0, 1);
        assertEquals(2, Host.overlays().size());
        // Index 1 is the guide, added after the arrow.
        Host.overlays().get(1).findViewById(R.id.got_it_btn).performClick();
        assertEquals(Collections.singletonList(arrow), Host.overlays());
        assertFalse(GameModeUtils.getBooleanOrDefault(app, "first_enter_gamemode", true));

        FrameLayoutController pane = swipe(arrow);
        // The arrow is hidden while the pane is open.
        assertEquals(View.GONE, arrow.getVisibility());
        pane.findViewById(R.id.controller_settings).performClick();
        // The settings button removes the pane and brings the arrow back.
        assertNull(window(FrameLayoutController.class));
        assertEquals(View.VISIBLE, arrow.getVisibility());
        FrameLayoutSettings settings = window(FrameLayoutSettings.class);
        ListView list = settings.findViewById(R.id.pop_setting_list);
        // Row 1 is the network optimizer, and it shows on because key_network_optimizer was set
        // true above.
        View optimizer = list.getAdapter().getView(1, null, list);
        assertTrue(((Switch) optimizer.findViewById(R.id.floating_setting_item_checkBox)).isChecked());
        // The click turns the option off, stored as false in the app and as "0" in the vendor
        // settings.
        list.performItemClick(optimizer, 1, 1);
        assertFalse(GameModeUtils.getBooleanOrDefault(app, "key_network_optimizer", true));
        assertEquals("0", Host.adapter.settings.get("key_network_optimizer"));
        settings.findViewById(R.id.pop_setting_cross).performClick();
        assertEquals(Collections.singletonList(arrow), Host.overlays());

        // Arrow gestures closer than 800 ms are dropped.
        Thread.sleep(900);
        pane = swipe(arrow);
        // A touch near the pane's corner leaves it open.
        touch(pane, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(pane.isAttachedToWindow());
        // The list is cleared so the next started service is the one sent by the centre touch.
        shadowOf(app).clearStartedServices();
        touch(pane, MotionEvent.ACTION_DOWN, pane.getWidth() / 2f, pane.getHeight() / 2f);
        assertNull(window(FrameLayoutController.class));
        // The intent the pane sent is only recorded, so it is handed to the service by hand;
        // handling it makes the arrow visible again.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(View.VISIBLE, arrow.getVisibility());

        Thread.sleep(900);
        swipe(arrow);
        // The close intent is sent while the pane is open, and it still removes every window.
        service.withIntent(FloatingWindowEntranceService.getCloseIntent(app, FloatingWindowEntranceService.class))
                .startCommand(0, 3);
        assertEquals(Collections.emptyList(), Host.overlays());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
