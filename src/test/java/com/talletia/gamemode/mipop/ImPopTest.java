/*
 * Starts ImService with a label and an icon, and checks that the pop window shows the label inside
 * the im_title string and asks the floating entrance to HIDE. It then checks that the answer
 * button and the end button each send a command to the vendor adapter. After the last start, the
 * test waits for the service to stop itself and, once destroyed, to have left the foreground.
 */
package com.talletia.gamemode.mipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.gamemode.mipop.pop.ImService;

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
public class ImPopTest {
    /** Starts the service as the system does, with the given extras. */
    static <T extends android.app.Service> ServiceController<T> start(Class<T> type, Intent intent, int startId) {
        // setClass sets the component on the caller's own intent and returns it, so the same
        // intent object can be sent again with later startCommand calls.
        return Robolectric.buildService(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .create().startCommand(0, startId);
    }

    @Test
    public void theImPopShowsTheLabelAndItsButtonsReachTheVendorThenTheServiceStops() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Host.handIn(app);
        Host.start();
        Host.await(() -> "1".equals(Host.adapter.settings.get("key_game_booster")));

        Intent message = new Intent().putExtra("Label", "Chat")
                .putExtra("Icon", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ServiceController<ImService> service = start(ImService.class, message, 1);
        View pop = Host.overlays().get(0);
        assertEquals(app.getString(R.string.im_title, "Chat"),
                ((TextView) pop.findViewById(R.id.tv_title_im)).getText().toString());
        // While the pop is shown, the floating entrance is asked to hide.
        assertEquals("HIDE", Host.nextStartedService(FloatingWindowEntranceService.class).getAction());
        pop.findViewById(R.id.answer).performClick();
        // Answering removes the pop window.
        assertEquals(Collections.emptyList(), Host.overlays());
        assertTrue(Host.adapter.commands.contains("startImActivity"));

        // The same message intent, now carrying the component, shows the pop again under start id
        // 2.
        service.withIntent(message).startCommand(0, 2);
        Host.overlays().get(0).findViewById(R.id.endOnly).performClick();
        assertTrue(Host.adapter.commands.contains("cancelImVibrate"));

        // Ten seconds after the last start, the service stops and leaves the foreground.
        Host.await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // isForegroundStopped is checked only after destroy.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
