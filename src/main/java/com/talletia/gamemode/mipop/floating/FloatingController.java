/*
 * The Builder inflates the layout, and build constructs the controller, which binds the panel
 * before the pane is added to the WindowManager as a full-display overlay. The IM, settings and
 * screen-off taps each call hide first, and hide removes the pane only while it is attached, then
 * shows the float button again. The static settings window and mask are replaced, never stacked:
 * opening settings dismisses any earlier window, and showMaskView removes any earlier mask before
 * adding its own.
 */
package com.talletia.gamemode.mipop.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeState;
import com.talletia.gamemode.mipop.setting.FloatingSettingWindow;
import com.talletia.gamemode.utils.AppInfo;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.gamemode.utils.OffHangUpUtils;

/**
 * The controller pane over a game: a full-screen overlay whose root, FrameLayoutController,
 * removes it on a touch outside its panel at the top left. The panel shows the battery level, the
 * installed IM apps (marked while they have a new message; a tap opens one in a freeform window),
 * the floating settings and the screen-off mask. The settings window and the mask are static, as
 * they outlive the pane that a rotation rebuilds.
 */
public class FloatingController {
    private static final String TAG = "Game=FloatingController";
    /**
     * Parallel arrays in which index i pairs a package with its icon view; the index also serves
     * as the item's order.
     */
    private static final String[] IM_PACKAGES = {"com.tencent.mobileqq", "com.tencent.mm"};
    private static final int[] IM_VIEWS = {R.id.controller_im_qq, R.id.controller_im_wechat};
    private static FloatingSettingWindow settingWindow;
    /**
     * Null whenever no mask is shown; removeMaskView clears it every time it runs.
     */
    private static View maskView;
    private final Context context;
    private final View contentView;
    /**
     * May stay null, in which case hide only removes the pane.
     */
    private View floatButton;

    private FloatingController(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        ((TextView) contentView.findViewById(R.id.controller_battery)).setText(
                context.getString(R.string.controller_battery, GameModeUtils.getBatteryLevel()));
        // An IM app that is not installed gets a hidden view, so the panel lists only the apps
        // that are present.
        for (int i = 0; i < IM_PACKAGES.length; i++) {
            bindImApp(i, (ImageView) contentView.findViewById(IM_VIEWS[i]));
        }
        // Hides the pane and dismisses any earlier settings window before it builds a new one, so
        // the static field holds at most one.
        contentView.findViewById(R.id.controller_settings).setOnClickListener(v -> {
            hide();
            closeActionSetting();
            settingWindow = new FloatingSettingWindow.FloatingSettingBuilder(context).build();
        });
        // The pane is removed before the mask is added, so the mask covers the game, not the
        // panel.
        contentView.findViewById(R.id.controller_screen_off).setOnClickListener(v -> {
            hide();
            showMaskView();
        });
    }

    private void bindImApp(int order, ImageView view) {
        String pkg = IM_PACKAGES[order];
        AppInfo appInfo = GameModeUtils.getImAppInfo(pkg);
        // A null app info means the view is hidden and gets no click handler.
        if (appInfo == null) {
            view.setVisibility(View.GONE);
            return;
        }
        // The item only carries values onto the view here and is not kept after binding.
        AppItemInfo item = new AppItemInfo();
        item.setIcon(appInfo.getIcon());
        item.setTitle(appInfo.getLabel());
        // False when no GameModeState exists yet, so no mark is drawn before the state is created.
        item.setChecked(GameModeState.getInstanceNoCreate() != null
                && GameModeState.getInstanceNoCreate().hasNewNotification(pkg));
        item.setEnabled(true);
        item.setOrder(order);
        view.setImageDrawable(item.getIcon());
        view.setContentDescription(item.getTitle());
        // Activated draws the new-message mark.
        view.setActivated(item.isChecked());
        // Clears the package's new-message count, if the state exists, before opening the app; the
        // pane then closes.
        view.setOnClickListener(v -> {
            if (GameModeState.getInstanceNoCreate() != null) {
                GameModeState.getInstanceNoCreate().setHasNewNotification(pkg, 0);
            }
            GameModeUtils.openFreeformApp(pkg);
            hide();
        });
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An overlay window type, which on Android 8 and later needs the draw-over-other-apps
        // permission.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // FLAG_NOT_FOCUSABLE leaves key input with the game, while touches still reach the
        // overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        // Sized to the display at call time, so after a rotation the mask needs updateMaskView to
        // get fresh params.
        params.width = GameModeUtils.getDisplayWidth(context);
        params.height = GameModeUtils.getDisplayHeight(context);
        params.windowAnimations = R.style.alpha_arrow_animation;
        return params;
    }

    public boolean isContentAttached() {
        return contentView.isAttachedToWindow();
    }

    public void setFloatButton(View floatButton) {
        this.floatButton = floatButton;
    }

    /** Rebuilds an open settings window for the new display size. */
    public void updateSettings() {
        // Only a window that is showing is rebuilt; a dismissed one is left alone.
        if (settingWindow != null && settingWindow.isShowing()) {
            settingWindow.dismiss();
            settingWindow = new FloatingSettingWindow.FloatingSettingBuilder(context).build();
        }
    }

    /** Removes the pane, hides the navigation bar again and shows the arrow. */
    public void hide() {
        // The attachment check lets hide run again once the pane is gone, because removeView on a
        // view that is not attached throws.
        if (isContentAttached()) {
            getWindowManager().removeView(contentView);
            GameModeUtils.hideNavBar();
            Log.d(TAG, "hide controller pane.");
        }
        if (floatButton != null && floatButton.isAttachedToWindow()) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }

    /** Covers the screen in black at brightness 0 until it is tapped. */
    private void showMaskView() {
        // Removing an earlier mask first restores its brightness, so the backup below captures the
        // user's level rather than the level of the mask.
        removeMaskView();
        maskView = new View(context);
        maskView.setBackgroundColor(Color.BLACK);
        maskView.setOnClickListener(v -> removeMaskView());
        getWindowManager().addView(maskView, createLayoutParams());
        // Brightness is backed up only after the mask has been added; removeMaskView restores it
        // only while the mask is attached.
        OffHangUpUtils.backupAndClearBrightness();
    }

    public void updateMaskView() {
        // Reapplies full-display params after a size change and does nothing when no mask is
        // attached.
        if (maskView != null && maskView.isAttachedToWindow()) {
            getWindowManager().updateViewLayout(maskView, createLayoutParams());
        }
    }

    public void removeMaskView() {
        if (maskView != null && maskView.isAttachedToWindow()) {
            getWindowManager().removeView(maskView);
            OffHangUpUtils.restoreBrightness();
        }
        // Cleared in every case, so a later showMaskView starts without an earlier mask.
        maskView = null;
    }

    public void closeActionSetting() {
        // Setting it to null lets a later open start a new window instead of reusing a dismissed
        // one.
        if (settingWindow != null) {
            settingWindow.dismiss();
            settingWindow = null;
        }
    }

    public static class Builder {
        private final Context context;
        private final View contentView;

        public Builder(Context context) {
            this.context = context;
            // Inflated with no parent, so the root's own layout params are dropped and the window
            // params from createLayoutParams size it.
            contentView = LayoutInflater.from(context).inflate(R.layout.floating_controller_layout, null, false);
        }

        /** Builds the controller and shows its pane. */
        public FloatingController build() {
            // The constructor binds the whole panel before addView, so the pane appears fully
            // filled, and build shows it at once.
            FloatingController controller = new FloatingController(context, contentView);
            controller.getWindowManager().addView(contentView, controller.createLayoutParams());
            return controller;
        }
    }
}
