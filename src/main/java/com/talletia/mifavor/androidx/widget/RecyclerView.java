/*
 * Adds spring overscroll to a RecyclerView by passing its touch, fling, scroll and idle events to
 * one SpringOverScrollHelper built in the constructor. Spring handling runs only while useSpring
 * is true, and useSpring can only be true when the display-motion setting from Util is on. An
 * ACTION_DOWN clears the helper's fling state and the running scroll offset. An OnScrollListener
 * then adds each scroll step to that offset and hands it to the helper. The string setters parse a
 * value and forward it to the helper as a spring or amplitude setting.
 */
package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.talletia.mifavor.util.SpringOverScrollHelper;
import com.talletia.mifavor.widget.Util;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    private static final String TAG = "-QW-View-SpringRV";
    SpringOverScrollHelper springHelper;
    /**
     * Running sum of negated vertical scroll deltas since the last ACTION_DOWN, kept by the
     * listener added in onFinishInflate.
     */
    private int scrollOffset;
    private boolean useSpring;
    private boolean displayMotion;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollOffset = 0;
        useSpring = true;

        displayMotion = true;
        Log.d(TAG, "RecyclerView in, context = " + context);

        springHelper = new SpringOverScrollHelper();

        // The spring starts on TRANSLATION_Y; setLayoutManager can switch it to TRANSLATION_X for
        // a horizontal-only layout.
        springHelper.attachSpring(this, DynamicAnimation.TRANSLATION_Y, 3.0F);
        springHelper.findBaseSinkActivity(getContext());

        displayMotion = Util.getDisplayMotionEffect(context);
        // With display motion off, spring stays off whatever the default, and setUseSpring keeps
        // the same rule.
        useSpring = (useSpring && displayMotion);
        springHelper.setUseSpring(useSpring);
        // A list built in code is never inflated, so its scroll listener is added here.
        if (attrs == null) {
            onFinishInflate();
        }
        Log.d(TAG, "RecyclerView out. mIsDisplayMotion = " + displayMotion
                + ", mIsUseSpring = " + useSpring);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new gesture starts from offset 0, so the offset passed to the helper covers only
        // scrolling since this touch went down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            springHelper.resetFlingState();
            scrollOffset = 0;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        Log.d(TAG, "fling+++++++++++++++++++++, velocityY = " + velocityY
                + ", canScrollUp = " + canScrollVertically(-1)
                + ", canScollDown = " + canScrollVertically(1)
                + ", IsBeingDragged = " + springHelper.isBeingDragged());

        // While the helper reports a drag, the fling is dropped and false is returned, so
        // RecyclerView starts no fling of its own.
        if (!springHelper.isBeingDragged()) {
            if (useSpring && springHelper != null) {
                // Only the vertical velocity reaches the helper; the horizontal part goes only to
                // super.fling.
                springHelper.fling(velocityY);
            }

            return super.fling(velocityX, velocityY);
        } else {
            Log.i(TAG, "fling+++++++++++++++++++++, ignore fling, velocityY = " + velocityY);

            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate in. +++++ add On Scroll Listener onScrolled. mIsUseSpring = "
                + useSpring);

        // The listener is added only if spring is on when inflation finishes, or at construction
        // for a list built in code; turning spring on later through setUseSpring does not add it.
        if (useSpring) {
            this.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView,
                        int dx, int dy) {
                    // The sign is flipped: steps of dy = 30 then dy = 20 leave scrollOffset at
                    // -50.
                    scrollOffset -= dy;
                    springHelper.setScrollOffsetY(scrollOffset);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        
        Log.d(TAG, "onInterceptTouchEvent in, action = " + action
                + ", mIsUseSpring = " + useSpring);

        if (useSpring && springHelper != null) {
            // The helper is asked first, and when it returns true, super.onInterceptTouchEvent is
            // not called for this event.
            boolean ret = springHelper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
            
            Log.d(TAG, "++++++++" + "onInterceptTouchEvent out, return ret=" + ret
                    + ",action=" + action);

            return ret;
        }

        Log.w(TAG, "onInterceptTouchEvent, mIsUseSpring = " + useSpring);

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        Log.d(TAG, "onScrollStateChanged in, state = " + state);

        if (useSpring && springHelper != null) {
            if (state == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE
                    && springHelper.isAppBarCollapsed()) {
                Log.d(TAG, "onScrollStateChanged, state = " + state
                        + ", canScrollUp = " + canScrollVertically(-1)
                        + ", canScollDown = " + canScrollVertically(1));

                int duration = 1000;
                // getChildAt(0) is the first attached child, or null when the list has none; the
                // helper gets it with a fixed 1000 duration.
                View firstChild = getChildAt(0);
                springHelper.onScrollStateChanged(firstChild, duration);
            } else {
                Log.w(TAG, "onScrollStateChanged out, state = " + state);
            }
        } else {
            Log.w(TAG, "onScrollStateChanged don't use animation, mIsUseSpring = " + useSpring);
        }
    }

    public void setDampingRatio(String dampingRatio) {
        try {
            Log.d(TAG, "setDampingRatio dampingRatio = " + dampingRatio);
            // Text that is not a float is logged by the catch and leaves the helper unchanged.
            float dRatio = Float.parseFloat(dampingRatio);
            springHelper.setDampingRatio(dRatio);
        } catch (NumberFormatException err) {
            err.printStackTrace();
        }
    }

    public void setDragAmplitude(String dragAmplitude) {
        try {
            Log.d(TAG, "setDragAmplitude dragAmplitude = " + dragAmplitude);
            // Integer.valueOf accepts only whole decimal numbers, so "1.5" lands in the catch and
            // the helper keeps its old value.
            int dRatio = Integer.valueOf(dragAmplitude);
            springHelper.setDragAmplitude(dRatio);
        } catch (NumberFormatException err) {
            err.printStackTrace();
        }
    }

    @Override
    public void setLayoutManager(androidx.recyclerview.widget.RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // springHelper is assigned only after super(...) returns, so a call made during the
        // superclass constructor sees null and returns here.
        if (null == this.springHelper) {
            return;
        }

        if (null != this.springHelper && layout != null) {
            DynamicAnimation.ViewProperty measureType = DynamicAnimation.TRANSLATION_Y;
            // The measure type switches to TRANSLATION_X only when layout.canScrollHorizontally() holds and
            // layout.canScrollVertically() does not;
            // otherwise TRANSLATION_Y, the value used in the constructor, stays.
            if (layout.canScrollHorizontally() && !layout.canScrollVertically()) {
                measureType = DynamicAnimation.TRANSLATION_X;
            }

            // The spring is restarted on the chosen axis with value 0, so the next overscroll uses
            // that axis.
            springHelper.startSpringAnimation(this, measureType, 0.0F);
        }
    }

    public void setUseSpring(boolean useSpring) {
        // Passing true has no effect when display motion is off; the helper always receives the
        // combined value.
        this.useSpring = useSpring && displayMotion;

        springHelper.setUseSpring(this.useSpring);

        Log.d(TAG, "setUseSpring mIsUseSpring = " + this.useSpring);
    }

    public void setSlipAmplitude(String slipAmplitude) {
        try {
            Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);

            float dRatio = Float.parseFloat(slipAmplitude);

            this.springHelper.setSlipAmplitude(dRatio);
        } catch (NumberFormatException err) {
            err.printStackTrace();
        }
    }

    public void setStiffness(String stiffness) {
        try {
            Log.d(TAG, "setStiffness stiffness = " + stiffness);
            float dRatio = Float.parseFloat(stiffness);
            this.springHelper.setStiffness(dRatio);
        } catch (NumberFormatException err) {
            err.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // The return value is always RecyclerView's own result; the helper never changes it.
        boolean ret = super.onTouchEvent(event);

        Log.d(TAG, "++++++++++++++++++++++++onTouchEvent in. action=" + action
                + ", canScrollUp=" + canScrollVertically(-1)
                + ", canScollDown=" + canScrollVertically(1));

        if (springHelper == null || !useSpring) {
            Log.e(TAG, "onTouchEvent, not call Spring Animation. mIsUseSpring = " + useSpring);
        } else {
            // Action 2 is MotionEvent.ACTION_MOVE. During a move the helper's spring is on only
            // while the app bar is collapsed, and every other action sets it back to useSpring.
            if (2 == action) {
                if (springHelper.isAppBarCollapsed()) {
                    springHelper.setUseSpring(useSpring);
                } else {
                    springHelper.setUseSpring(false);
                }
            } else {
                springHelper.setUseSpring(useSpring);
            }

            springHelper.onTouchEvent(event);
        }

        Log.d(TAG, "++++++++++++++++++++++++onTouchEvent out. " + "return result="
                + ret + ", action=" + action);
        return ret;
    }
}
