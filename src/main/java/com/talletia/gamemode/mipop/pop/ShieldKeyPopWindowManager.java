/*
 * Shows and removes one small square overlay in a screen corner chosen from the display rotation;
 * ShieldKeyService drives both calls. The view, layout params and WindowManager live in static
 * fields. show adds a view only when none is held. remove clears both view and params, so the next
 * show recomputes the corner for the rotation at that moment. isShowing reports whether a view is
 * held.
 */
package com.talletia.gamemode.mipop.pop;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.talletia.gamemode.R;

public class ShieldKeyPopWindowManager {
    private static ShieldKeyPopView popView;
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;

    public static void show(Context context) {
        Log.d("GameShieldPopWindowManager", "create Shield Key Pop Window in.");
        WindowManager windowManager = getWindowManager(context);
        // These are read before the try, so a missing dimension throws out of show instead of
        // being logged.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.key_lock_window_margin);
        int width = context.getResources().getDimensionPixelSize(R.dimen.key_lock_window_width);
        try {
            if (popView == null) {
                popView = new ShieldKeyPopView(context);
                if (layoutParams == null) {
                    int rotation;
                    {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        rotation = wm.getDefaultDisplay().getRotation();
                    }
                    layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    layoutParams.width = width;
                    // One dimension for both sides makes the window square.
                    layoutParams.height = width;
                    // Rotations 0 to 3 are the display's quarter turns: 0 and 2 anchor
                    // bottom-right, 1 top-right, 3 top-left. Example: at rotation 1 with margin m,
                    // the window sits m pixels from the top and right edges.
                    if (rotation == 0) {
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    } else if (1 == rotation) {
                        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    } else if (2 == rotation) {
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    } else if (3 == rotation) {
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    }
                    // Under corner gravity, x and y are measured inward from the anchored edges,
                    // so both equal the margin.
                    layoutParams.x = margin;
                    layoutParams.y = margin;
                }

                // A failed addView clears popView, so nothing counts as shown.
                windowManager.addView(popView, layoutParams);
            }
        } catch (Exception e) {
            Log.e("GameShieldPopWindowManager", "createShieldKeyPopWindow error. e = ", e);
            popView = null;
        }

        Log.d("GameShieldPopWindowManager", "create Shield Key Pop Window out.");
    }

    /**
     * The first WindowManager obtained is cached and returned for every later context.
     */
    public static WindowManager getWindowManager(Context context) {
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    public static void remove(Context context) {
        Log.d("GameShieldPopWindowManager", "remove shield key pop window in.");
        if (popView != null) {
            WindowManager windowManager = getWindowManager(context);
            // removeView runs before the fields are cleared; if it throws, popView stays set and
            // isShowing keeps returning true.
            windowManager.removeView(popView);
            popView = null;
            layoutParams = null;
            Log.d("GameShieldPopWindowManager", "remove shield key pop window out.");
        } else
            Log.d("GameShieldPopWindowManager", "mShieldKeyPopView is null.");
    }

    public static boolean isShowing() {
        return popView != null;
    }
}
