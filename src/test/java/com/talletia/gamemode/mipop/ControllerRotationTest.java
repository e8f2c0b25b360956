package com.talletia.gamemode.mipop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talletia.gamemode.utils.FrameLayoutController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class ControllerRotationTest {
    @Test
    public void afterARotationATouchIsMeasuredOnTheNewScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // At xxhdpi one dp is 3 px, so 780 x 360 dp gives a screen of 2340 x 1080 px.
        FrameLayoutController pane = new FrameLayoutController(app);
        // In landscape (2340 x 1080 px) a touch at 300, 300 lies in the controller area.
        pane.checkExit(300, 300);
        // A false result means the touch lay inside the controller.
        assertFalse(pane.getIsNeedExit());

        // Changing the qualifiers alone does not move the pane's area; the configuration must also
        // be dispatched to it.
        RuntimeEnvironment.setQualifiers("w360dp-h780dp-port-xxhdpi");
        pane.dispatchConfigurationChanged(app.getResources().getConfiguration());
        // In portrait (1080 x 2340 px) the same point is still inside, and 300, 1200 is below it.
        pane.checkExit(300, 300);
        assertFalse(pane.getIsNeedExit());
        pane.checkExit(300, 1200);
        assertTrue(pane.getIsNeedExit());
    }
}
