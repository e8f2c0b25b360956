/*
 * A floating settings panel that removes itself from the WindowManager when a touch-down lands
 * outside the panel area. The area is a vertical band in the middle of the screen in landscape and
 * the lower part of the screen in portrait, measured as whole-number percentages of the display
 * size taken at construction. The orientation flag is static and shared by all instances and is
 * refreshed on construction and on configuration changes, whereas the width and height are not
 * remeasured.
 */
package com.talletia.gamemode.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talletia.gamemode.banner.ScreenUtil;

public class FrameLayoutSettings extends FrameLayout {
    private static final String TAG = "Game=FrameLayoutSettings";

    /**
     * Shared by all instances of this class; an undefined orientation leaves the earlier value.
     */
    private static boolean isLandscape = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean isNeedExit = false;

    public FrameLayoutSettings(Context context) {
        super(context);
        initParams(context);
    }

    public FrameLayoutSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public FrameLayoutSettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public FrameLayoutSettings(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }

    private void initParams(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;// 获取屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        // Display size rather than the real screen size, kept for the view's lifetime because
        // configuration changes do not update it.
        screenWidth = GameModeUtils.getDisplayWidth(context);
        screenHeight = GameModeUtils.getDisplayHeight(context);
        Log.d(TAG,
                "initParams out,  mIsLandscape = " + isLandscape + ", mScreenWidth = " + screenWidth + ", mScreenHeight = " + screenHeight);
    }

    public boolean getIsNeedExit() {
        return isNeedExit;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The base call runs first, so the font scale and density written below are not seen by
        // it; they only change the passed-in Configuration afterwards.
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            Log.w(TAG, "other orientation.");
        }
        Log.d(TAG, "onConfigurationChanged mIsLandscape = " + isLandscape);
        newConfig.fontScale = 1f;
        newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
        Log.d(TAG,
                "onConfigurationChanged out densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "on Detached From Window out.");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only touch-down decides dismissal; consuming it keeps the rest of the gesture with this
        // view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "onTouchEvent x = " + x + ", y = " + y);
            checkExit(x, y);
            return true;
        } else {
            Log.d(TAG, "onTouchEvent other...");
            return super.onTouchEvent(event);
        }
    }

    /**
     * Removes this view when the touch point, as a percentage of the screen size,
     * lies outside the settings panel.
     */
    public void checkExit(int x, int y) {
        // Cleared each call so getIsNeedExit reports only this touch.
        isNeedExit = false;
        int ratio;
        // In landscape only x matters and the panel spans 25 to 75 percent of the width: on a
        // 2400-wide display, x = 480 gives 20 and exits, x = 1200 gives 50 and stays.
        if (isLandscape) {
            ratio = (x * 100) / screenWidth;
            if (ratio < 25 || ratio > 75) {
                isNeedExit = true;
            }
        } else {
            // In portrait only y matters and the panel is the bottom 44 percent: on a 2400-tall
            // display, y = 1200 gives 50 and exits, y = 1800 gives 75 and stays.
            ratio = (y * 100) / screenHeight;
            if (ratio < 56) {
                isNeedExit = true;
            }
        }
        Log.i(TAG,
                "Settings Exit:: ratio = " + ratio + ", mIsNeedExit = "
                        + isNeedExit + ", mIsLandscape = " + isLandscape);
        // Dismissal here only removes the view and notifies no service; removal is skipped when
        // the view is not attached.
        if (isNeedExit) {
            if (this.isAttachedToWindow()) {
                WindowManager windowManager =
                        (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(this);
                Log.w(TAG, "FloatingSetting is attached to window, and remove view.");
            } else {
                Log.w(TAG, "FloatingSetting is not Attached To Window.");
            }
        }
    }
}
