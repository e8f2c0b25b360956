/*
 * Shows and removes one incoming-message popup as a system overlay window. The view, its layout
 * params and the WindowManager live in static fields shared by every call, and no locking guards
 * them. show adds a view only when none is held, so repeated calls while the popup is up keep the
 * first label and icon. remove detaches the view and clears both view and params, so the next show
 * builds fresh ones. isShowing reports whether a view is held; the service and the popup's buttons
 * use it to decide whether to remove.
 */
package com.talletia.gamemode.mipop.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.utils.GameModeUtils;

public class ImPopWindowManager {
    /**
     * Non-null exactly while the popup counts as shown: it is set before addView and reset to null
     * on failure or removal.
     */
    private static ImTipView tipView;
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;

    public static void show(Context context, String label, Bitmap icon) {
        Log.d("GameIm-PopWindowManager", "create Im Pop Window in.");
        // This only chooses between the two branches below, and they set identical gravity and
        // offsets.
        boolean isLandscape = GameModeUtils.isPortrait(context);
        WindowManager windowManager = getWindowManager(context);
        try {
            if (tipView == null) {
                tipView = new ImTipView(context, label, icon);
                // Params outlive a failed addView, since only tipView is cleared there, so a retry
                // reuses them; remove nulls them.
                if (layoutParams == null) {
                    layoutParams = new WindowManager.LayoutParams();
                    // With an overlay type and the not-focusable and not-touch-modal flags,
                    // touches outside the popup go to the window underneath, and key input stays
                    // there too.
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.floating_im_width);
                    layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.floating_im_height);
                    // Either way the popup sits at top centre, pushed down by
                    // floating_padding_im_y pixels; an x of 0 keeps it centred.
                    if (isLandscape) {
                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        layoutParams.y = GameApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.floating_padding_im_y);
                        layoutParams.x = 0;
                    } else {
                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        layoutParams.y = GameApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.floating_padding_im_y);
                        layoutParams.x = 0;
                    }
                }

                // If addView throws, tipView is cleared, so nothing counts as shown.
                windowManager.addView(tipView, layoutParams);
            }
        } catch (Exception e) {
            Log.e("GameIm-PopWindowManager", "create Im Pop Window error", e);
            tipView = null;
        }

        Log.d("GameIm-PopWindowManager", "create im Pop Window out.");
    }

    /**
     * When no view is held this only logs, so a second call does nothing.
     */
    public static void remove(Context context) {
        if (tipView != null) {
            WindowManager windowManager = getWindowManager(context);
            // removeView runs before the fields are cleared; if it throws, tipView stays set and
            // isShowing keeps returning true.
            windowManager.removeView(tipView);
            tipView = null;
            layoutParams = null;
            Log.d("GameIm-PopWindowManager", "remove im window out.");
        } else
            Log.d("GameIm-PopWindowManager", "mImPopView is null.");
    }

    public static boolean isShowing() {
        return tipView != null;
    }

    /**
     * The first WindowManager obtained is cached and returned for every later context.
     */
    public static WindowManager getWindowManager(Context context) {
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }
}
