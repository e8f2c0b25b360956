/*
 * Checks that the two pop-up window managers cope when the system refuses to add their overlay
 * window. A wrapped application context hands out a proxy window manager: its addView throws
 * BadTokenException and every other call goes to the real one. Each pop is then shown through that
 * context, must not be reported as showing, and its removal must complete without throwing.
 */
package com.talletia.gamemode.mipop;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.talletia.gamemode.mipop.pop.ImPopWindowManager;
import com.talletia.gamemode.mipop.pop.ShieldKeyPopWindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class OverlayRefusedTest {
    /** A context whose window manager refuses overlays, as without the overlay permission. */
    static Context withoutOverlayPermission() {
        Context app = RuntimeEnvironment.getApplication();
        WindowManager real = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The dynamic proxy implements only the WindowManager interface, so the wrapper can hand
        // it out in place of the real service without subclassing a platform class.
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        // BadTokenException is the unchecked exception a window manager raises
                        // when it will not add a window, so this is what the pop managers have to
                        // absorb.
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping the reflective wrapper rethrows the real manager's own
                        // exception, so callers see the same exception types they would see
                        // without the proxy.
                        throw e.getCause();
                    }
                });
        return new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                // Only the window service is replaced; every other service lookup falls through to
                // the application.
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        };
    }

    @Test
    public void aPopThatTheSystemRefusesIsNotShownAndItsRemovalPasses() {
        Context context = withoutOverlayPermission();
        ImPopWindowManager.show(context, "Chat", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertFalse(ImPopWindowManager.isShowing());
        // No assertion follows: the test passes as long as removing a pop that was never added
        // does not throw.
        ImPopWindowManager.remove(context);

        ShieldKeyPopWindowManager.show(context);
        assertFalse(ShieldKeyPopWindowManager.isShowing());
        ShieldKeyPopWindowManager.remove(context);
    }
}
