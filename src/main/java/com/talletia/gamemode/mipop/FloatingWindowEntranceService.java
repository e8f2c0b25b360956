/*
 * Runs a started service that keeps a small overlay arrow on screen and, on the first game-mode
 * entry, a full-screen tip over it, with the arrow opening a FloatingController pane. Callers send
 * SHOW, HIDE or CLOSE through the static send helpers, and onStartCommand reads the orientation
 * and dispatches to showFloatingWindow, hideFloatingWindow or destroyFloatingWindow. The window
 * manager, layout params, both views and the controller are static, so they outlive any one
 * service instance and are shared with every subclass. A move on the arrow hides it and builds a
 * controller holding the arrow; HIDE closes the pane and shows the arrow again, while CLOSE
 * removes everything and stops the service. Configuration changes lay out the arrow and tip again
 * and rebuild an open pane for the new orientation.
 */
package com.talletia.gamemode.mipop;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.banner.ScreenUtil;
import com.talletia.gamemode.launcher.GameModeManager;
import com.talletia.gamemode.launcher.GameModeState;
import com.talletia.gamemode.mipop.floating.FloatingController;
import com.talletia.gamemode.utils.GameModeUtils;

import java.util.Calendar;
import java.util.Collections;

public class FloatingWindowEntranceService extends Service {
    private static final String TAG = "Game=EntranceService";
    private static final String ACTION_SHOW = "SHOW";
    private static final String ACTION_CLOSE = "CLOSE";
    private static final String ACTION_HIDE = "HIDE";
    /**
     * Minimum gap in milliseconds between handled arrow events; handleArrowClick drops any event
     * that comes 800 ms or less after the last one it handled.
     */
    private static final int DOUBLE_CLICK_PERIOD = 800;
    /**
     * Static, so these survive a stopSelf and a new onCreate; createArrowWindow reuses an existing
     * arrowView instead of inflating a second one.
     */
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams arrowLayoutParams;
    private static WindowManager.LayoutParams firstTipLayoutParams;
    private static View arrowView;
    private static View firstTipView;
    private static FloatingController controller;
    /**
     * Set in onStartCommand and on each handled arrow event from GameModeUtils, and from the new
     * orientation in onConfigurationChanged; initArrowLayoutParams reads it for the y offset.
     */
    private boolean isLandscape = false;
    private boolean isFirstEnter = false; //是否首次进入游戏模式
    /**
     * Time of the last handled arrow event; starting at 0 lets the first event always pass the
     * check in handleArrowClick.
     */
    private long lastClickTime = 0;

    /**
     * Only ACTION_MOVE reaches handleArrowClick, so dragging the arrow opens the pane; down and up
     * events are just logged.
     */
    private class ArrowTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            Log.d(TAG, "FloatingOnTouchListener onTouch = " + action);
            if (action == MotionEvent.ACTION_MOVE) {
                handleArrowClick();
            }
            // Returning false leaves the event unconsumed, so the view's own onTouchEvent still
            // runs for it.
            return false;
        }
    }

    /**
     * Rebuilds the arrow's params from scratch and fetches the window manager again on each call,
     * so showFloatingWindow and updateArrowView always apply the current isLandscape.
     */
    private void initArrowLayoutParams() {
        Log.d(TAG, "init Arrow Layout Params in, mIsLandspace = " + isLandscape);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        arrowLayoutParams = new WindowManager.LayoutParams();
        // An application overlay window needs the draw-over-other-apps permission that
        // createArrowWindow checks.
        arrowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        arrowLayoutParams.format = PixelFormat.TRANSLUCENT;
        arrowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_TOUCH_MODAL passes touches outside the small arrow window to the windows behind it,
        // and NOT_FOCUSABLE leaves key input with the app underneath.
        arrowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        arrowLayoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;

        arrowLayoutParams.width = GameApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.floating_entrance_parent_width);
        arrowLayoutParams.height = GameApplication.getInstance().getResources().
                getDimensionPixelSize(R.dimen.floating_entrance_parent_height);
        arrowLayoutParams.x = 0;
        // Position counts from the top-left corner set by the gravity: x 0 pins the arrow to the
        // left edge, and y is 80 px in landscape and 120 px in portrait.
        arrowLayoutParams.y = isLandscape ? 80 : 120;
        arrowLayoutParams.windowAnimations = R.style.alpha_arrow_animation;
        Log.d(TAG, "init Arrow Layout Params, mLayoutParamsArrow = " + arrowLayoutParams);
    }

    private void initFirstTipLayoutParams() {
        // Only the first game-mode entry needs the tip; later calls leave firstTipLayoutParams as
        // it was.
        if (!isFirstEnter) {
            Log.w(TAG, "init FirstTip Layout Params is not needed!");
            return;
        }
        firstTipLayoutParams = new WindowManager.LayoutParams();
        firstTipLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        firstTipLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        firstTipLayoutParams.format = PixelFormat.RGBA_8888;
        firstTipLayoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        // The tip covers the whole screen, centred, so it sits over the app until it is dismissed.
        firstTipLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        firstTipLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        firstTipLayoutParams.x = 0;
        firstTipLayoutParams.y = 0;
        firstTipLayoutParams.gravity = Gravity.CENTER;
        Log.d(TAG, "init FirstTip Layout Params, mLayoutParamsFirstTip = "
                + firstTipLayoutParams);
    }

    private void initFirstTipView() {
        if (false == isFirstEnter) {
            Log.w(TAG, "init FirstTip Listener is not needed!");
            return;
        }
        // Inflated with no parent because the window manager, not a view hierarchy, becomes its
        // parent when it is added.
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        firstTipView = layoutInflater.inflate(R.layout.first_tip_layout,
                null,false);
        // Lets the tip's layout extend under the status and navigation bars.
        firstTipView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        firstTipView.findViewById(R.id.got_it_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false under the same key onCreate reads, so later service starts skip the
                // tip.
                GameModeUtils.putBoolean(getApplicationContext(), "first_enter_gamemode", false);
                isFirstEnter = false;
                firstTipView.setVisibility(View.GONE);
                // The tip may have been inflated but never added, so it is removed only when
                // attached.
                if (firstTipView.isAttachedToWindow()) {
                    windowManager.removeView(firstTipView);
                    Log.i(TAG, "click button and remove View FirstTip.");
                }
            }
        });
        Log.d(TAG, "init FirstTip Listener mViewFirstTip = " + firstTipView);
    }

    /**
     * Debounces arrow events: with the last one handled at 10000 ms, an event at 10500 gives 500,
     * not over 800, and is ignored; one at 10900 gives 900 and is handled.
     */
    private void handleArrowClick() {
        Log.d(TAG, "onClickToFloatingController in.");
        Calendar calendar = Calendar.getInstance();
        long curTime = calendar.getTimeInMillis();
        if (curTime - lastClickTime > DOUBLE_CLICK_PERIOD) {
            Log.d(TAG, "onClickToFloatingController: click");
            lastClickTime = curTime;
            // Orientation is read again here because it may have changed since the last start
            // command.
            isLandscape = GameModeUtils.isLandscape(getApplicationContext());
            Log.w(TAG, "onClickToFloatingController. mIsLandspace = " + isLandscape
                    + ", mViewArrow = " + arrowView);
            // While a pane is already showing, no second controller is built.
            if (controller != null) {
                if (controller.isContentAttached()) {
                    Log.w(TAG, "onClickToFloatingController mController has been shown.");
                    return;
                }
            }
            if (arrowView != null) {
                arrowView.setVisibility(View.GONE);
                // Clearing the exclusion rects gives edge gestures back to the system while the
                // arrow is hidden.
                arrowView.setSystemGestureExclusionRects(Collections.emptyList());
                Log.d(TAG, "onClickToFloatingController hide View Arrow Button.");
            }
            // Each handled event builds a new controller that replaces the old reference and is
            // handed the arrow view.
            controller = new FloatingController.Builder(this).build();
            controller.setFloatButton(arrowView);
            Log.d(TAG, "onClickToFloatingController out. show controller pane");
        } else {
            Log.d(TAG, "onClickToFloatingController: double click, miss it!");
        }
    }

    private void showFloatingWindow() {
        Log.d(TAG, "showFloatingWindow in. mIsFirstEnter = " + isFirstEnter);
        // Both first-tip steps return at once unless this is the first entry. A tip that is still
        // attached is kept, as the arrow is, so CLOSE and "Got it" remove the one shown. The arrow
        // params are rebuilt on every show so the y offset follows the orientation read in
        // onStartCommand.
        initFirstTipLayoutParams();
        if (null == firstTipView || !firstTipView.isAttachedToWindow()) {
            initFirstTipView();
        }
        initArrowLayoutParams();
        try {
            if (arrowView != null) {
                // The first SHOW attaches the arrow; once it is attached, later SHOWs only make it
                // visible, since adding an attached view again throws.
                if (!arrowView.isAttachedToWindow()) {
                    windowManager.addView(arrowView, arrowLayoutParams);
                    arrowView.setFocusable(true);
                    arrowView.setFocusableInTouchMode(true);
                    arrowView.requestFocus();
                    Log.w(TAG, "show FloatingWindow add View Arrow Button.");
                } else {
                    arrowView.setVisibility(View.VISIBLE);
                    Log.d(TAG, "show FloatingWindow set mViewArrow visible.");
                }
            } else {
                Log.e(TAG, "show FloatingWindow mViewArrow is null.");
            }
            // Added only on a first entry and only when not already attached, so repeated SHOWs
            // never add the tip twice.
            if (isFirstEnter && null != firstTipView && !firstTipView.isAttachedToWindow()) {
                windowManager.addView(firstTipView, firstTipLayoutParams);
                Log.i(TAG, "show FloatingWindow add first tip view.");
            }
        } catch (Exception e) {
            Log.e(TAG, "show FloatingWindow add first tip view error. e = ", e);
        }
        Log.d(TAG, "showFloatingWindow out.");
    }

    /**
     * Only an attached arrow is laid out again; onConfigurationChanged has already set isLandscape
     * before this runs.
     */
    private void updateArrowView() {
        if (null != arrowView && arrowView.isAttachedToWindow()) {
            initArrowLayoutParams();
            windowManager.updateViewLayout(arrowView, arrowLayoutParams);
            Log.d(TAG, "update View Arrow Button.");
        }
    }

    private void updateController() {
        if (null == controller) {
            Log.w(TAG, "update controller pane. mController is null.");
            return;
        }
        // Settings are refreshed on every orientation change; an open pane is then hidden and
        // replaced by a new controller holding the same arrow.
        controller.updateSettings();
        if (controller.isContentAttached()) {
            Log.d(TAG, "update View controller pane. mIsLandspace = " + isLandscape);
            controller.hide();
            controller = new FloatingController.Builder(this).build();
            controller.setFloatButton(arrowView);
        } else {
            Log.d(TAG, "mController isn't need to update.");
        }
    }

    private void updateFirstTipView() {
        try {
            // Only an attached tip is rebuilt: it is removed, inflated again with a new click
            // listener and params, and added back, so its layout is inflated under the new
            // configuration.
            if (isFirstEnter && null != firstTipView && firstTipView.isAttachedToWindow()) {
                firstTipView.setVisibility(View.GONE);
                windowManager.removeView(firstTipView);
                Log.d(TAG, "remove View FirstTip.");
                initFirstTipView();
                initFirstTipLayoutParams();
                windowManager.addView(firstTipView, firstTipLayoutParams);
                firstTipView.setVisibility(View.VISIBLE);
                Log.i(TAG, "update View FirstTip.");
            }
        } catch (Exception e) {
            Log.e(TAG, "update First Enter View error, e = ", e);
        }
    }

    /**
     * Runs after updateController, so it acts on the rebuilt controller when one was made.
     */
    private void refreshController() {
        if (null == controller) {
            Log.w(TAG, "update controller pane. mController is null.");
            return;
        }
        controller.updateMaskView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            Log.d(TAG, "onConfigurationChanged in densityDpi = " + newConfig.densityDpi
                    + ", fontScale = " + newConfig.fontScale);
            // Both orientation branches run the same four updates in the same order and differ
            // only in isLandscape; an undefined orientation logs an error and updates nothing.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(TAG, "onConfigurationChanged in.  +++ portrait +++");
                isLandscape = false;
                updateFirstTipView();
                updateArrowView();
                updateController();
                refreshController();
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG, "onConfigurationChanged in.  +++ landscape +++");
                isLandscape = true;
                updateFirstTipView();
                updateArrowView();
                updateController();
                refreshController();
            } else {
                Log.e(TAG, "onConfigurationChanged error! " + newConfig.orientation);
            }
            // 恢复默认字体大小和屏幕密度
            newConfig.fontScale = 1;
            newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
            Log.d(TAG, "onConfigurationChanged out densityDpi = " + newConfig.densityDpi
                    + ", fontScale = " + newConfig.fontScale
                    + ", mIsLandspace = " + isLandscape);
        } catch (Exception e) {
            Log.e(TAG, "onConfigurationChanged error, e = " + e.toString());
        }
        // The catch above makes sure super.onConfigurationChanged still runs, with the overwritten
        // font scale and density, even if an update throws.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so callers reach this service only through the intent helpers
        // below.
        return null;
    }

    /**
     * Takes the concrete subclass so the intent starts that service; the action string selects the
     * branch in onStartCommand.
     */
    public static Intent getCloseIntent(final Context c,
                                        Class<? extends FloatingWindowEntranceService> childClass) {
        Intent intent = new Intent(c, childClass).setAction(ACTION_CLOSE);
        return intent;
    }

    /**
     * Each send helper goes through startService, which creates the service first if it isn't
     * running, so onCreate runs before the first command.
     */
    public static void sendClose(Context c,
                                 Class<? extends FloatingWindowEntranceService> childClass) {
        c.startService(FloatingWindowEntranceService.getCloseIntent(c, childClass));
    }

    public static Intent getShowIntent(final Context c,
                                       Class<? extends FloatingWindowEntranceService> childClass) {
        Intent intent = new Intent(c, childClass).setAction(ACTION_SHOW);
        return intent;
    }

    public static void sendShow(Context c,
                                Class<? extends FloatingWindowEntranceService> childClass) {
        c.startService(FloatingWindowEntranceService.getShowIntent(c, childClass));
    }

    public static Intent getHideIntent(final Context c,
                                       Class<? extends FloatingWindowEntranceService> childClass) {
        Intent intent = new Intent(c, childClass).setAction(ACTION_HIDE);
        return intent;
    }

    public static void sendHide(Context c,
                                Class<? extends FloatingWindowEntranceService> childClass) {
        c.startService(FloatingWindowEntranceService.getHideIntent(c, childClass));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate in.");
        // Runs only when the show-on-other-apps status is 0.
        if (GameModeManager.getInstance(this).getShowOnOtherAppStatus() == 0) {
            Log.w(TAG, "set overlay permission.");
            GameModeManager.getInstance(this).setShowOnOtherAppStatus(1);
        }
        // Defaults to true, so the tip keeps showing on each start until the "Got it" button
        // stores false.
        isFirstEnter = GameModeUtils.getBooleanOrDefault(this, "first_enter_gamemode", true);
        // When no game-mode state is returned, the flags are left as they are and only a warning
        // is logged.
        GameModeState gameModeState = GameModeState.getInstanceNoCreate();
        if (gameModeState != null) {
            // Clears the new-notification flag for two fixed package names.
            gameModeState.setHasNewNotification("com.tencent.mobileqq", 0);
            gameModeState.setHasNewNotification("com.tencent.mm", 0);
            Log.d(TAG, "clear new notification flag in system.settings!");
        } else {
            Log.w(TAG, "gameModeState is null!");
        }
        // Inflates the arrow here so SHOW can attach it; without overlay permission arrowView
        // stays null and SHOW only logs an error.
        createArrowWindow();
        Log.d(TAG, "onCreate out.");
    }

    @Override
    public void onDestroy() {
        // Only logs; the static views and controller keep their values after the service ends.
        super.onDestroy();
        Log.d(TAG, "onDestroy out.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent dispatches nothing, and an unknown action only refreshes isLandscape and
        // logs.
        if (intent != null) {
            String action = intent.getAction();
            isLandscape = GameModeUtils.isLandscape(getApplicationContext());
            Log.w(TAG, "onStartCommand in. mIsLandspace = " + isLandscape + ", action = " + action);
            if (ACTION_SHOW.equals(action)) {
                showFloatingWindow();
            } else if (ACTION_CLOSE.equals(action)) {
                destroyFloatingWindow();
            } else if (ACTION_HIDE.equals(action)) {
                hideFloatingWindow();
            }
        } else {
            Log.w(TAG, "onStartCommand intent is null.");
        }
        Log.d(TAG, "onStartCommand out.");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tears down in order: the arrow, then the pane, then the tip, then stops the service.
     */
    private void destroyFloatingWindow() {
        if (null != arrowView && arrowView.isAttachedToWindow()) {
            windowManager.removeView(arrowView);
            // Nulling the arrow makes the next onCreate inflate a fresh one; an arrow that was
            // never attached stays set.
            arrowView = null;
            Log.d(TAG, "destory FloatingWindow, remove View Arrow Button.");
        }

        if (null != controller) {
            // If the arrow was removed above, this passes null, so the controller is given null
            // rather than the removed view.
            controller.setFloatButton(arrowView);
            controller.closeActionSetting();
            controller.hide();
            controller.removeMaskView();
            Log.d(TAG, "destory FloatingWindow, remove View mController.");
        }
        // isFirstEnter is still true only while the tip hasn't been dismissed, so a dismissed tip
        // is not touched here.
        if (isFirstEnter && null != firstTipView) {
            firstTipView.setVisibility(View.GONE);
            if (firstTipView.isAttachedToWindow()) {
                windowManager.removeView(firstTipView);
                Log.d(TAG, "destory FloatingWindow, remove View FirstTip.");
            }
        }
        Log.d(TAG, "destory FloatingWindow out, stopSelf.");
        // stopSelf ends this instance; the static fields keep their values for the next start.
        stopSelf();
    }

    /**
     * Reverses handleArrowClick: closes the pane and its mask and shows the arrow again, but keeps
     * the controller object and the service running.
     */
    private void hideFloatingWindow() {
        Log.d(TAG, "hide Floating Window in.");
        if (null != controller) {
            controller.removeMaskView();
            controller.closeActionSetting();
            controller.hide();
        }
        if (null != arrowView && arrowView.isAttachedToWindow()) {
            arrowView.setVisibility(View.VISIBLE);
            Log.d(TAG, "hide FloatingWindow, show Arrow Button.");
        }
    }

    private void createArrowWindow() {
        // Without draw-over-other-apps permission nothing is inflated or wired, and arrowView
        // keeps whatever value it had.
        if (Settings.canDrawOverlays(this)) {
            if (arrowView == null) {
                LayoutInflater inflater = LayoutInflater.from(FloatingWindowEntranceService.this);
                arrowView = inflater.inflate(R.layout.floating_arrow_layout, null);
                arrowView.setFocusable(true);
                arrowView.setFocusableInTouchMode(true);
                arrowView.requestFocus();
                Log.d(TAG, "create mViewArrow.");
            }
            // The listener is set on every call, including on an arrow reused from an earlier
            // instance, so it calls handleArrowClick on the current service.
            arrowView.setOnTouchListener(new ArrowTouchListener());
        }
        Log.d(TAG, "CreateArrowWindow out.");
    }
}
