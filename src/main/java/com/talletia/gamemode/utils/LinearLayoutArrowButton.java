/*
 * A linear layout that, on every layout pass, asks the system not to treat touches over it as
 * system navigation gestures, using one exclusion rectangle as large as the real screen.
 */
package com.talletia.gamemode.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.List;

public class LinearLayoutArrowButton extends LinearLayout {
    private static final String TAG = "Game=LinearLayoutArrowButton";

    /**
     * One Rect shared by every instance and mutated in place on each layout, so all instances pass
     * the same list and the last layout sets its bounds.
     */
    private static final List<Rect> exclusionRects =
            Collections.singletonList(new Rect());

    public LinearLayoutArrowButton(Context context) {
        super(context);
    }

    public LinearLayoutArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutArrowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinearLayoutArrowButton(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "on Detached From Window out.");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int screenHeight = GameModeUtils.getRealScreenHeight(
                getContext());
        int screenWidth = GameModeUtils.getRealScreenWidth(getContext());
        // The rectangle is in this view's own coordinates and starts at its origin; sizing it to
        // the full real screen makes it cover the whole view in either orientation, for example 0,
        // 0, 1080, 2400 in portrait.
        exclusionRects.get(0).set(0, 0, screenWidth, screenHeight);
        Log.w(TAG, "onLayout set System Gesture Exclusion Rects "
                + "right = " + screenWidth + ", bottom = " + screenHeight);
        setSystemGestureExclusionRects(exclusionRects);
    }
}
