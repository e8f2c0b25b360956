/*
 * Drives the platform list's overscroll, drag and fling through a SpringOverScrollHelper. The
 * constructor creates the helper and attaches it to this view. It decides once, from the
 * display-motion setting, whether the spring is enabled. During a gesture, dispatchTouchEvent
 * resets the helper on ACTION_DOWN, onInterceptTouchEvent lets the helper claim events first,
 * onTouchEvent switches the spring on or off for each move from the app bar state and the scroll
 * edges, and a GestureDetector hands flings over. A scroll listener added in onFinishInflate
 * rebuilds a pixel scroll position from recorded item heights and pushes it to the helper.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import spring.dynamic.animation.AnimationProperties;

import com.talletia.mifavor.util.SpringOverScrollHelper;

/**
 * Spring-backed list: touch and fling events are forwarded to the helper, and scroll position is
 * reported to it as an offset.
 */
public class ListView extends android.widget.ListView
{
    private static final String TAG = "-QW-View-SpringLV";
    /**
     * Helper that owns the spring animation; every touch, fling and scroll hook below forwards to
     * it, and the tuning setters at the end write straight into it.
     */
    SpringOverScrollHelper mSpringAnimationCommon;
    /**
     * Last offset pushed to the helper, in the units computed by the scroll listener; cleared to 0
     * on each ACTION_DOWN.
     */
    private int mTotalDy = 0;
    /**
     * Effective spring switch: it starts true and is then ANDed with mIsDisplayMotion, so it can
     * only be true while the display-motion setting is on.
     */
    private boolean mIsUseSpring = true;
    /**
     * Display-motion setting read once in the constructor; while it is false, setUseSpring cannot
     * turn the spring on.
     */
    private boolean mIsDisplayMotion = true;
    private GestureDetector mGestureDetector = null;

    public ListView(Context context)
    {
        this(context, null);
    }

    public ListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListView(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs, defStyle, 0);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        Log.d(TAG, "ListView in, context = " + context);
        mSpringAnimationCommon = new SpringOverScrollHelper();
        // Binds the helper to this view's spring property with a starting value of 0.
        mSpringAnimationCommon.attachSpring(this, AnimationProperties.SPRING_PROPERTY, 0.0F);
        mSpringAnimationCommon.findBaseSinkActivity(getContext());
        mIsDisplayMotion = Util.getDisplayMotionEffect(context);
        // mIsUseSpring is still true at this point, so this copies the display-motion setting, and
        // the helper learns the result before any touch arrives.
        mIsUseSpring = mIsUseSpring && mIsDisplayMotion;
        mSpringAnimationCommon.setUseSpring(mIsUseSpring);
        mGestureDetector = new GestureDetector(getContext(), new TouchGesture());
        // A list built in code is never inflated, so its scroll listener is installed here.
        if (attrs == null)
        {
            onFinishInflate();
        }
        Log.d(TAG, "ListView out. mIsDisplayMotion = " + mIsDisplayMotion
                + ", mIsUseSpring = " + mIsUseSpring);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        // ACTION_DOWN starts a new gesture. Resetting here, before super dispatches to the
        // intercept and touch handlers, keeps fling state and offset from the previous gesture out
        // of the new one.
        if (action == MotionEvent.ACTION_DOWN)
        {
            mSpringAnimationCommon.resetFlingState();
            mTotalDy = 0;
        }
        boolean ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate in. mIsUseSpring = " + mIsUseSpring);
        // The scroll listener is installed only if the spring is on at inflate time, or at
        // construction for a list built in code; calling setUseSpring(true) later does not add it.
        if (mIsUseSpring)
        {
            // The listener keeps its own record of item heights per position, because a ListView
            // reports only which item is first and where that item's view sits.
            setOnScrollListener(new OnScrollListener()
            {
                // Keyed by adapter position. An entry is added when an item becomes the first
                // visible one and is never removed, so positions not yet seen count as height 0.
                private SparseArray<ItemRecord> recordSp = new SparseArray<>(0);

                private int mCurrentFirstVisibleItem = 0;

                class ItemRecord
                {
                    int height = 0;
                    int top = 0;
                }

                // Estimates the scroll distance in pixels as the sum of recorded heights of every
                // item above the first visible one, minus the first view's top, which is 0 or
                // negative. Example: heights of 100 recorded for positions 0 to 2, with position 3
                // first at top -40, give 300 - (-40) = 340. An unrecorded first item counts as top
                // 0.
                private int getScrollY()
                {
                    int height = 0;
                    ItemRecord itemRecord = null;
                    for (int i = 0; i < mCurrentFirstVisibleItem; i++)
                    {
                        itemRecord = recordSp.get(i);
                        if (null != itemRecord)
                        {
                            height += itemRecord.height;
                        }
                    }
                    itemRecord = recordSp.get(mCurrentFirstVisibleItem);
                    if (null == itemRecord)
                    {
                        itemRecord = new ItemRecord();
                    }
                    return height - itemRecord.top;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount)
                {
                    // Stored first, because getScrollY reads it to know how many records to sum.
                    mCurrentFirstVisibleItem = firstVisibleItem;
                    View firstView = view.getChildAt(0);
                    if (null != firstView)
                    {
                        // Child 0 is the first visible item, so its size and offset are recorded
                        // under firstVisibleItem, reusing any record already held for that
                        // position.
                        ItemRecord itemRecord = recordSp.get(firstVisibleItem);
                        if (null == itemRecord)
                        {
                            itemRecord = new ItemRecord();
                        }
                        itemRecord.height = firstView.getHeight();
                        itemRecord.top = firstView.getTop();
                        // append on a SparseArray replaces the value under an existing key, so
                        // re-recording a position overwrites its entry.
                        recordSp.append(firstVisibleItem, itemRecord);

                        int height = itemRecord.height;
                        // A first view of zero height is skipped, which also keeps the division
                        // below from dividing by zero.
                        if (height != 0)
                        {
                            // Integer division turns the pixel estimate into whole heights of the
                            // current first view: with the 340 px example and a 100 px first view,
                            // dy is 3 and the helper receives -3.
                            int dy = getScrollY() / firstView.getHeight();
                            // The offset is the current position, negated as in the spring
                            // RecyclerView.
                            mTotalDy = -dy;
                            Log.w(TAG, "onScrolled+++++ mTotalDy = " + mTotalDy + ", dy = " + dy
                                    + ", height = " + height);
                            mSpringAnimationCommon.setScrollOffsetY(mTotalDy);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    Log.d(TAG, "onScrollStateChanged in, state = " + scrollState);
                    if (mIsUseSpring && (null != mSpringAnimationCommon))
                    {
                        // The helper is told only when scrolling comes to rest while it reports
                        // the app bar as collapsed; every other state change is just logged.
                        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                                && mSpringAnimationCommon.isAppBarCollapsed())
                        {
                            Log.w(TAG, "onScrollStateChanged, state = " + scrollState
                                    + ", canScrollUp = " + canScrollVertically(-1)
                                    + ", canScollDown = " + canScrollVertically(1));
                            View firstView = getChildAt(0);
                            mSpringAnimationCommon.onScrollStateChanged(firstView, 1001);
                        } else
                        {
                            Log.w(TAG, "onScrollStateChanged out, state = " + scrollState);
                        }
                    } else
                    {
                        Log.w(TAG, "onScrollStateChanged don't use animation, mIsUseSpring = "
                                + mIsUseSpring);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        Log.d(TAG, "onInterceptTouchEvent in, action = " + action + ", mIsUseSpring = " + mIsUseSpring);
        if (mIsUseSpring && (null != mSpringAnimationCommon))
        {
            // When the helper claims the event, the short-circuit skips
            // super.onInterceptTouchEvent for that event; otherwise the list decides as usual.
            boolean ret = mSpringAnimationCommon.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
            Log.d(TAG, "++++++++onInterceptTouchEvent out, return ret=" + ret+ ",action="+action);
            return ret;
        }
        Log.w(TAG, "onInterceptTouchEvent, mIsUseSpring = " + mIsUseSpring);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        // super runs first, so the list has already scrolled for this event and the edge checks
        // below see the position after it.
        boolean ret = super.onTouchEvent(ev);
        boolean canScrollUp = canScrollVertically(-1);
        boolean canScollDown = canScrollVertically(1); 
        
        Log.d(TAG, "++++++++++++++++++++++++onTouchEvent in. action=" + action
                + ", canScrollUp=" + canScrollUp + ", canScollDown=" + canScollDown);
        if ((null != mSpringAnimationCommon) && mIsUseSpring)
        {
            if (MotionEvent.ACTION_MOVE == action)
            {
                // Equivalent to collapsed && (!expanded || at the top or bottom edge). During a
                // move the spring stays on only in that case; otherwise it is turned off for this
                // move.
                if(mSpringAnimationCommon.isAppBarCollapsed()
                        && (!mSpringAnimationCommon.isAppBarExpanded()
                                || (mSpringAnimationCommon.isAppBarExpanded() && (!canScrollUp || !canScollDown))))
                {
                    mSpringAnimationCommon.setUseSpring(mIsUseSpring);
                } else {
                    mSpringAnimationCommon.setUseSpring(false);
                }
             } 
             else
             {
                // Every non-move event, including ACTION_UP, restores the configured switch, so a
                // spring turned off during moves is back on when the gesture ends.
                mSpringAnimationCommon.setUseSpring(mIsUseSpring);
             }
            // Called even when the spring was just turned off, so the helper receives every event
            // of the gesture.
            mSpringAnimationCommon.onTouchEvent(ev);
        } else
        {
            Log.e(TAG, "onTouchEvent, not call Spring Animation. mIsUseSpring = "
                    + mIsUseSpring);
        }
        if (null != mGestureDetector)
        {
            // Gesture detection runs after the list and the helper have seen the event; its result
            // does not change what this method returns.
            mGestureDetector.onTouchEvent(ev);
        }
        Log.d(TAG, "++++++++++++++++++++++++onTouchEvent out. return result=" + ret
                + ", action=" + action);
        return ret;
    }

    private class TouchGesture extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            Log.e(TAG, "onFling+++++++++++++++++++++, velocityY = " + velocityY
                    + ", canScrollUp = " + canScrollVertically(-1) + ", canScollDown = "
                    + canScrollVertically(1) + ", IsBeingDragged = " + mSpringAnimationCommon.isBeingDragged());
            // While the helper reports a drag in progress, the fling is dropped and false is
            // returned. Otherwise the fling is handed over if the spring is on, and true is
            // returned even when nothing was forwarded.
            if (!mSpringAnimationCommon.isBeingDragged())
            {
                if (mIsUseSpring && (null != mSpringAnimationCommon))
                {
                    // The sign is flipped, so a positive velocityY reaches the helper as a
                    // negative value.
                    mSpringAnimationCommon.fling((int)-velocityY);
                }
            } else
            {
                Log.w(TAG, "fling+++++++++++++++++++++, ignore fling, velocityY = " + velocityY);
                return false;
            }
            return true;
        }
    }

    /**阻尼比*/
    public void setDampingRatio(String dampingRatio)
    {
        // Parses the text as a float; text that does not parse is logged with its stack trace, and
        // the helper keeps its previous value.
        try
        {
            Log.d(TAG, "setDampingRatio dampingRatio = " + dampingRatio);
            float value = Float.parseFloat(dampingRatio);
            mSpringAnimationCommon.setDampingRatio(value);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**拖动幅度*/
    public void setDragAmplitude(String dragAmplitude)
    {
        try
        {
            Log.d(TAG, "setDragAmplitude dragAmplitude = " + dragAmplitude);
            // Integer.valueOf accepts only whole numbers, so text such as "1.5" fails and is
            // ignored like any other unparsable value.
            int value = Integer.valueOf(dragAmplitude);
            mSpringAnimationCommon.setDragAmplitude(value);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

    }

    /**滑动幅度*/
    public void setSlipAmplitude(String slipAmplitude)
    {
        try
        {
            Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);
            float value = Float.parseFloat(slipAmplitude);
            mSpringAnimationCommon.setSlipAmplitude(value);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**刚度系数*/
    public void setStiffness(String stiffness)
    {
        try
        {
            Log.d(TAG, "setStiffness stiffness = " + stiffness);
            float value = Float.parseFloat(stiffness);
            mSpringAnimationCommon.setStiffness(value);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**启用*/
    public void setUseSpring(boolean userUseSpring)
    {
        // The request is ANDed with the display-motion setting, so true has no effect while that
        // setting is off. onTouchEvent re-applies this value to the helper on every non-move
        // event.
        mIsUseSpring = userUseSpring && mIsDisplayMotion;
        mSpringAnimationCommon.setUseSpring(mIsUseSpring);
        Log.d(TAG, "setUseSpring mIsUseSpring = " + mIsUseSpring);
    }
}
