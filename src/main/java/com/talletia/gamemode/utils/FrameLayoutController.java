/*
 * A full-screen floating overlay that dismisses itself when the user taps outside a controller
 * region in the screen's top-left area. Construction and configuration changes record the
 * orientation and the real screen size; each touch-down turns its position into whole-number
 * percentages of that size and compares them with orientation-specific limits. On a tap outside
 * the region the view removes itself from the WindowManager and calls
 * FloatingWindowEntranceService.sendShow. The orientation flag is static, so every instance reads
 * the value last written by any of them.
 */
package com.talletia.gamemode.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.banner.ScreenUtil;
import com.talletia.gamemode.mipop.FloatingWindowEntranceService;

public class FrameLayoutController extends FrameLayout {
    private static final String TAG = "Game=FrameLayoutController";

    /**
     * Static, so it is shared by all instances; an orientation other than portrait or landscape
     * leaves the previous value in place.
     */
    private static boolean isLandscape = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Result of the most recent checkExit, read back through getIsNeedExit.
     */
    private boolean isNeedExit = false;

    public FrameLayoutController(Context context) {
        super(context);
        initParams(context);
    }

    public FrameLayoutController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public FrameLayoutController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public FrameLayoutController(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }

    private void initParams(Context context) {
        // ScreenUtil is given the display first; onConfigurationChanged later asks it for the
        // default display density.
        ScreenUtil.setDefaultDisplay(context);
        int orientation = context.getResources().getConfiguration().orientation;// 获取屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        // Real sizes are used, so the percentages in checkExit are of the full physical screen in
        // the current orientation.
        screenWidth = GameModeUtils.getRealScreenWidth(context);
        screenHeight = GameModeUtils.getRealScreenHeight(context);
        Log.d(TAG,
                "initParams out, mIsLandscape = " + isLandscape + ", mScreenWidth = " + screenWidth + ", mScreenHeight = " + screenHeight);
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
        Log.d(TAG,
                "onConfigurationChanged in densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            Log.w(TAG, "other orientation.");
        }
        Log.d(TAG, "onConfigurationChanged mIsLandscape = " + isLandscape);
        // The exit ratios use the screen size of the new orientation.
        screenWidth = GameModeUtils.getRealScreenWidth(getContext());
        screenHeight = GameModeUtils.getRealScreenHeight(getContext());
        // Font scale and density are pinned before the base call, so children are laid out with a
        // font scale of 1 and the default display density whatever the incoming configuration
        // carried.
        newConfig.fontScale = 1f;
        newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
        Log.d(TAG,
                "onConfigurationChanged out densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
        super.onConfigurationChanged(newConfig);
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
        // Only the down event is judged; returning true claims the gesture, while later events
        // fall through to the FrameLayout handling.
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
     * lies outside the controller area.
     */
    public void checkExit(int x, int y) {
        // Reset on every call so the flag reflects only this touch.
        isNeedExit = false;
        // Integer division truncates: x = 431 on a 2400-pixel width gives 43100 / 2400 = 17.
        int ratioX = (x * 100) / screenWidth;
        int ratioY = (y * 100) / screenHeight;
        // Together the landscape checks exit when ratioX is above 18, or below 18 with ratioY
        // above 44. On 2400 by 1080, a tap at (300, 540) gives ratioX 12 and ratioY 50, so the
        // view exits; (300, 300) gives 12 and 27 and it stays.
        if (isLandscape) {
            if (ratioX > 18 || (ratioX < 18 && ratioY > 44)) {
                isNeedExit = true;
            }
            if (ratioX > 18 || (ratioX < 18 && ratioY > 62)) {
                isNeedExit = true;
            }
            if (ratioX > 18 || (ratioX < 18 && ratioY > 78)) {
                isNeedExit = true;
            }
            if (ratioX > 18) {
                isNeedExit = true;
            }
        } else {
            // In portrait the limits are 40 percent across and 22 percent down: on 1080 by 2400,
            // (216, 240) gives ratioX 20 and ratioY 10 and stays, while (216, 720) gives ratioY 30
            // and exits.
            if (ratioX > 40 || (ratioX < 40 && ratioY > 22)) {
                isNeedExit = true;
            }
            if (ratioX > 40 || (ratioX < 40 && ratioY > 29)) {
                isNeedExit = true;
            }
            if (ratioX > 40 || (ratioX < 40 && ratioY > 37)) {
                isNeedExit = true;
            }
            if (ratioX > 40 || (ratioX < 40 && ratioY > 44)) {
                isNeedExit = true;
            }
        }
        Log.w(TAG,
                "Controller Exit:: ratioX = " + ratioX + ", ratioY =  " + ratioY + ", mIsNeedExit = "
                        + isNeedExit + ", mIsLandscape = " + isLandscape);
        if (isNeedExit) {
            // removeView is only attempted while attached, since the WindowManager rejects a view
            // it does not hold; the entrance service is signalled only after a removal.
            if (this.isAttachedToWindow()) {
                WindowManager windowManager =
                        (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(this);
                FloatingWindowEntranceService.sendShow(GameApplication.getInstance(), FloatingWindowEntranceService.class);
                Log.w(TAG, "FloatingController is attached to window, and remove view.");
            } else {
                Log.w(TAG, "FloatingController is not Attached To Window.");
            }
        }
    }
}
