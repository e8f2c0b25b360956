/*
 * Turns edge drags and end-of-list flings on a scrolling view into a spring-backed translation of
 * that view, replacing the platform overscroll effect. Setup runs through attachSpring, which
 * binds the view and then builds the SpringAnimation; most public methods need both steps done
 * first. The host forwards touch events to onInterceptTouchEvent, which decides when an edge drag
 * starts, and to onTouchEvent, which moves the view and, on up or cancel, lets restoreAnimation
 * spring it back. Flings arrive separately: fling records the direction, and onScrollStateChanged
 * turns the estimated fling distance into a translation jump that the same spring then settles.
 */
package com.talletia.mifavor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

public class SpringOverScrollHelper {
    private final static String TAG = "-QW-SpringAnimation";

    private SpringAnimation springAnimation;
    private FloatPropertyCompat<View> springProperty;

    private View scrollView;
    private VelocityTracker velocityTracker;
    /**
     * Id of the pointer whose coordinate drives the drag; -1 means none, set on up or cancel in
     * onInterceptTouchEvent.
     */
    private int activePointerId;
    private boolean isBeingDragged;
    /**
     * Coordinate of the active pointer on the active axis (Y when vertical, X otherwise) at
     * ACTION_DOWN, used for slop and direction checks.
     */
    private float touchStart;
    private int touchSlop;
    private float density;
    private DisplayMetrics displayMetrics;
    /**
     * Raw screen coordinates where the current drag began; 0 means not yet set, and
     * restoreAnimation puts both back to 0.
     */
    private float dragStartY;
    private float dragStartX;
    /**
     * Largest drag translation in dp over a full screen of finger travel; see dragVertical for how
     * it scales movement.
     */
    private int dragMaxDistance = 300;
    private int flingVelocity;
    /**
     * Static, so it is read once for the class and shared by every instance.
     */
    private static float scrollFriction = ViewConfiguration.getScrollFriction();
    private float flingThreshold = 50.0f;
    private float negativeFlingThreshold = -50.0f;
    /**
     * Static and rewritten by each computeDecelerationLog call, so computeFlingDistance must run
     * that call before reading it.
     */
    private static float decelerationFactor;
    /**
     * About 2.358; computeFlingDistance raises the scaled velocity to DECELERATION_RATE /
     * (DECELERATION_RATE - 1), about 1.736.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    private float maxFlingTranslation = 1000.0f;
    private float minFlingTranslation = -1000.0f;
    private static int dragScale = 20;
    /**
     * Scroll distance already covered, stored as an absolute value and subtracted from the
     * estimated fling distance.
     */
    private int scrollOffsetY;
    private float stiffness = 200.0f;
    private float dampingRatio = 1;
    private float slipAmplitude = 1.5f;
    private boolean isVertical = true;
    /**
     * Fling direction flags set by fling() and cleared by doFlingAnim and resetFlingState;
     * onScrollStateChanged acts only when one is set.
     */
    private boolean isToTopFling = false;
    private boolean isToBottomFling = false;
    private boolean useSpring = true;
    /**
     * Set by findBaseSinkActivity; when null, both app bar checks return true.
     */
    public BaseSinkActivity sinkActivity = null;

    private double computeDecelerationLog(int velocity) {
        // Recomputed on every call from the current screen density, so the result follows the
        // view's resources rather than a fixed value.
        decelerationFactor = scrollView.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.84f;
        // A velocity of 0 gives log(0), which is negative infinity; computeFlingDistance then
        // yields exp(-infinity) = 0, so a zero velocity means zero distance.
        return Math.log(0.35f * Math.abs(velocity) / (scrollFriction * decelerationFactor));
    }

    private boolean isPagerAtFirstPage(float touchXY) {
        if (!(scrollView instanceof ViewPager)) {
            return false;
        }

        int curItem = ((ViewPager) scrollView).getCurrentItem();
        // Positive when the finger has moved toward larger coordinates, i.e. past the first page's
        // leading edge.
        float touchXYOffset = touchXY - touchStart;
        return curItem == 0 && touchXYOffset > 0;
    }

    private boolean isPagerAtLastPage(float touchXY) {
        if (!(scrollView instanceof ViewPager)) {
            return false;
        }

        int curItem = ((ViewPager) scrollView).getCurrentItem();
        float touchXYOffset = touchStart - touchXY;
        // Needs the pager to have an adapter; the last page is count - 1, and a positive offset
        // means the finger moved toward smaller coordinates.
        return curItem == ((ViewPager) scrollView).getAdapter().getCount() - 1
                && touchXYOffset > 0;
    }

    private float getActivePointerPosition(MotionEvent ev) {
        // Returns -1 when the active pointer is not in this event; callers treat -1 as "no
        // position" and bail out.
        int index = ev.findPointerIndex(activePointerId);
        if (!isVertical) {
            return index >= 0 ? ev.getX(index) : -1;
        }
        return index >= 0 ? ev.getY(index) : -1;
    }

    private void handlePointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        // Only a lift of the active pointer matters; control passes to index 1 if index 0 lifted,
        // otherwise to index 0.
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            int newIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newIndex);
        }
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
        // Turns off the built-in overscroll effect, since the translation spring takes its place.
        this.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The tracker obtained here is recycled and nulled in restoreAnimation; onTouchEvent
        // obtains a new one when needed.
        touchSlop = ViewConfiguration.get(this.scrollView.getContext()).getScaledTouchSlop();
        velocityTracker = VelocityTracker.obtain();
        displayMetrics = this.scrollView.getResources().getDisplayMetrics();
        density = this.scrollView.getResources().getDisplayMetrics().density;
    }

    public void startSpringAnimation(View springView, FloatPropertyCompat<View> springProperty, float damping) {
        this.springProperty = springProperty;
        // isVertical is only ever cleared, here, so once a horizontal property is attached the
        // helper stays horizontal.
        if (DynamicAnimation.TRANSLATION_X.equals(springProperty)) {
            isVertical = false;
        }
        // The third SpringAnimation argument is the spring's final position, so the view settles
        // at that translation value; the animation always targets scrollView, not springView.
        springAnimation = new SpringAnimation(scrollView,
                springProperty, damping);
        springAnimation.getSpring().setStiffness(stiffness);
        springAnimation.getSpring().setDampingRatio(dampingRatio);
    }

    public void onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Under the monkey test tool both touch handlers do nothing, so no translation is applied
        // during such runs.
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        if (!useSpring) {
            Log.w(TAG, "onTouchEvent abort. mIsUseSpring = " + useSpring);
            return;
        } else if (springAnimation == null) {
            Log.w(TAG, "onTouchEvent abort. mSpringAnimation is null.");
            return;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            Log.w(TAG, "onTouchEvent. obtain mVelocityTracker and addMovement.");
        }
        // Every event is recorded, including down and up, so restoreAnimation can read the release
        // velocity.
        velocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouchEvent action down");
                activePointerId = ev.getPointerId(0);
                isBeingDragged = false;
                float with = getActivePointerPosition(ev);
                // Without a valid pointer position touchStart keeps its old value.
                if (with == -1) {
                    return;
                }
                touchStart = with;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "+++++++++++++++++++ onTouchEvent action up or cancel."
                        + "+++++++++++++++++++++++++++++");
                // Up and cancel both settle the view and reset drag state through
                // restoreAnimation.
                restoreAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (springAnimation != null) {
                    // Cancels the running spring before each move so a settle still in
                    // progress does not fight the finger.
                    springAnimation.cancel();
                }

                float touchXY = getActivePointerPosition(ev);
                boolean isScrollTL = isAtTopOrStart(ev);
                boolean isScrollBR = isAtBottomOrEnd(ev);
                Log.d(TAG, "onTouchEvent, action move. touchXY = " + touchXY + ", isScrollTL = "
                        + isScrollTL + ", isScrollBR = " + isScrollBR
                        + ", isBeingDragged = " + isBeingDragged
                );

                // At the bottom or end with the app bar collapsed and the finger not moving
                // downward, the view follows only once the finger is above touchStart;
                // isDraggingToBottom also records dragStartY on its first call, which dragVertical
                // then reuses.
                if (!isScrollTL && isScrollBR && !isDraggingToBottom(ev) && isAppBarCollapsed()) {
                    if (touchStart - touchXY > 0) {
                        dragTopBottomOrLeftRight(ev);
                    }
                    return;
                } else if (isScrollTL && !isScrollBR && isDraggingToBottom(ev)
                        && isAppBarExpanded()) {
                    if (touchXY - touchStart > 0) {
                        dragTopBottomOrLeftRight(ev);
                    }
                    return;
                } else if (!isScrollTL && !isScrollBR && isBeingDragged) {
                    dragTopBottomOrLeftRight(ev);
                } else if (isLessThanOneScreen() && !scrollView.canScrollVertically(-1)
                        && !scrollView.canScrollVertically(1)
                        && (isAppBarCollapsed() && !isDraggingToBottom(ev)
                        || isAppBarCollapsed() && isAppBarExpanded() && isDraggingToBottom(ev))) {
                    Log.d(TAG, "onTouchEvent, tag 4");
                    dragTopBottomOrLeftRight(ev);
                    return;
                } else {
                    // Clearing the tracker drops the samples of a move that did not drag, so they
                    // do not feed the release velocity.
                    Log.w(TAG, "onTouchEvent, action move error, please check isScrollTL and isScrollBR.");
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                    return;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over as the active pointer.
                activePointerId = ev.getPointerId(ev.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
            default:
        }
    }

    public SpringAnimation getSpringAnimation() {
        return springAnimation;
    }

    private void dragHorizontal(MotionEvent event) {
        if (dragStartX == 0) {
            dragStartX = event.getRawX();
        }
        float offsetX = event.getRawX() - dragStartX;
        // Same scaling as dragVertical, but over the screen width.
        float desX = offsetX * (dragMaxDistance * density / displayMetrics.widthPixels);
        scrollView.setTranslationX(desX);
    }

    private void dragTopBottomOrLeftRight(MotionEvent event) {
        Log.d(TAG, "dragToTopBottomOrLeftRight in. mIsVertical = " + isVertical);
        if (!isVertical) {
            dragHorizontal(event);
        } else {
            dragVertical(event);
        }
    }

    private void dragVertical(MotionEvent event) {
        // The first move of a drag fixes the origin, so translation starts from 0 rather than
        // jumping by the distance since ACTION_DOWN.
        if (dragStartY == 0) {
            dragStartY = event.getRawY();
        }
        float offsetY = event.getRawY() - dragStartY;
        // Example: dragMaxDistance 300, density 3 and heightPixels 2400 give a factor of 0.375, so
        // a 100 px finger move translates the view 37.5 px; a full-screen drag reaches 300 dp.
        float desY = offsetY * (dragMaxDistance * density / displayMetrics.heightPixels);
        Log.d(TAG, "+++++++++++++++++++++ drag To Top Or Bottom. desY = " + desY);
        scrollView.setTranslationY(desY);
    }

    private boolean isAtTopOrStart(MotionEvent ev) {
        if (!isVertical) {
            if (scrollView instanceof ViewPager) {
                // A pager counts as at its start only on page 0 with the finger moving toward
                // larger coordinates, so the result depends on the current touch as well as the
                // scroll position.
                return isPagerAtFirstPage(getActivePointerPosition(ev));
            } else {
                return !scrollView.canScrollHorizontally(-1);
            }
        }
        return !scrollView.canScrollVertically(-1);
    }

    private boolean isLessThanOneScreen() {
        int lastVisibleItemPos;
        int visibleItemCount;
        int totalItemCount;

        // Only this RecyclerView subtype is measured, and its layout manager must be a
        // LinearLayoutManager; any other view counts as fitting on one screen.
        if (scrollView instanceof RecyclerView) {
            androidx.recyclerview.widget.RecyclerView mSpingRV =
                    (androidx.recyclerview.widget.RecyclerView) scrollView;
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) mSpingRV.getLayoutManager();

            lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            mSpingRV.getScrollState();
            Log.d(TAG, "isLessOneScreen, visibleItemCount = " + visibleItemCount
                    + ", lastVisibleItemPosition = " + lastVisibleItemPos
                    + ", totalItemCount = " + totalItemCount);
            // True only when every item has a child and the last item is visible; for example 8
            // children, 8 items and last visible position 7 gives true, while an empty list gives
            // false.
            if (visibleItemCount > 0 && lastVisibleItemPos == totalItemCount - 1
                    && visibleItemCount == totalItemCount) {
                Log.d(TAG, "isLessOneScreen RecyclerView, true.");
                return true;
            } else {
                Log.d(TAG, "isLessOneScreen RecyclerView, false.");
                return false;
            }

        } else {
            Log.d(TAG, "isLessOneScreen mSpingView = " + scrollView);
        }
        return true;
    }

    public void attachSpring(View springView, FloatPropertyCompat<View> property, float damping) {
        // Order matters: the view must be bound before startSpringAnimation builds the animation
        // on it.
        setScrollView(springView);
        startSpringAnimation(springView, property, damping);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ActivityManager.isUserAMonkey()) {
            return false;
        }

        if (!useSpring) {
            Log.w(TAG, "onInterceptTouchEvent. mIsUseSpring = " + useSpring);
            return false;
        } else if (springAnimation == null) {
            Log.w(TAG, "onInterceptTouchEvent. mSpringAnimation is null.");
            return false;
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (!scrollView.isEnabled()) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                isBeingDragged = false;
                float with = getActivePointerPosition(ev);
                // Compares against the -1 "no position" marker with a tolerance.
                if (Math.abs(with - (-1)) < 0.001f) {
                    return false;
                }
                touchStart = with;
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    return false;
                }

                float touchXY = getActivePointerPosition(ev);
                if (Math.abs(touchXY - (-1)) < 0.001f) {
                    return false;
                }

                // At the top or start, a drag starts only after moving more than touchSlop in the
                // positive direction; at the bottom or end only in the negative direction; when
                // both hold, either way; mid-content the event is never intercepted.
                if (isAtTopOrStart(ev) && !isAtBottomOrEnd(ev)) {
                    // Once isBeingDragged is set it stays true until up, cancel or
                    // restoreAnimation, so later moves return true without another slop check.
                    if (touchXY - touchStart > touchSlop && !isBeingDragged) {
                        isBeingDragged = true;
                    }
                } else if (!isAtTopOrStart(ev) && isAtBottomOrEnd(ev)) {
                    if (touchStart - touchXY > touchSlop && !isBeingDragged) {
                        isBeingDragged = true;
                    }
                } else if (isAtTopOrStart(ev) && isAtBottomOrEnd(ev)) {
                    if (Math.abs(touchXY - touchStart) > touchSlop && !isBeingDragged) {
                        isBeingDragged = true;
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                isBeingDragged = false;
                break;
            default:
        }
        Log.d(TAG, "onInterceptTouchEvent isBeingDragged = " + isBeingDragged);
        return isBeingDragged;
    }

    private boolean isAtBottomOrEnd(MotionEvent ev) {

        // A pager counts as at its end only on the last page with the finger moving toward smaller
        // coordinates; other horizontal views use canScrollHorizontally(1).
        boolean isAtBottom = true;
        if (!isVertical) {
            if (scrollView instanceof ViewPager) {
                isAtBottom = isPagerAtLastPage(getActivePointerPosition(ev));
            } else {
                isAtBottom = !scrollView.canScrollHorizontally(1);
            }
        } else {
            isAtBottom = !scrollView.canScrollVertically(1);
        }
        return isAtBottom;

    }


    /**
     * Requires attachSpring or startSpringAnimation to have run first, since it writes straight to
     * the spring.
     */
    public void setStiffness(float stiffness) {
        this.stiffness = stiffness;
        this.springAnimation.getSpring().setStiffness(this.stiffness);
        Log.d(TAG, "setStiffness mStiffness = " + this.stiffness);
    }

    private double computeFlingDistance(int velocity) {
        double l = computeDecelerationLog(velocity);
        double decelMinusOne = DECELERATION_RATE - 1.0;
        // Equals friction * factor * (0.35 * |velocity| / (friction * factor)) raised to about
        // 1.736, so doubling the velocity gives about 3.3 times the distance.
        return scrollFriction * decelerationFactor * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    public void restoreAnimation() {

        // Jumps any running spring to its end and stops it, so the new settle starts from the
        // current finger-driven translation.
        if (springAnimation != null) {
            springAnimation.skipToEnd();
            springAnimation.cancel();
        }

        if (velocityTracker == null) {
            Log.w(TAG, "animation Restored error, mVelocityTracker is null.");
            return;
        }

        boolean isCanScrollDown = scrollView.canScrollVertically(-1);
        boolean isCanScrollUp = scrollView.canScrollVertically(1);
        if ((isCanScrollUp && !isCanScrollDown) || (!isCanScrollUp && isCanScrollDown)) {
            Log.w(TAG, "animationRestored warning. isCanScrollUp = "
                    + isCanScrollUp + ", isCanScrollDown = " + isCanScrollDown);
        }

        float translationY = scrollView.getTranslationY();
        float translationX = scrollView.getTranslationX();
        boolean isTranslationXY = (!isVertical && translationX != 0)
                || (isVertical && translationY != 0);
        Log.d(TAG, "animation Restored in. isTranslationXY = "
                + isTranslationXY + ", translationY = " + translationY + ", mIsVertical = " + isVertical);

        if (isTranslationXY) {

            // Units of 1000 give velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            Log.d(TAG, "animation Restored. mVelocityTracker computeCurrentVelocity");
            float velocity = !isVertical ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
            Log.d(TAG, "animation Restored onTouchEvent setStartVelocity velocity = " + velocity
                    + ", translationY = " + translationY);

            // velocity and translation point in opposite directions: start from the translation instead
            if (((int) translationY ^ (int) velocity) >= 0) {
                springAnimation.setStartVelocity(velocity);
            } else {
                Log.w(TAG, "animation Restored+++++++++++++++++++"
                        + "onTouchEvent  error, velocity = " + velocity
                        + ", use the translationY = " + translationY);
                springAnimation.setStartVelocity(translationY);
                velocityTracker.clear();
            }
            springAnimation.start();
        } else {
            Log.w(TAG, "animation Restored ++++++ onTouchEvent  don't setStartVelocity do nothing and clear.  ");

        }

        Log.d(TAG, "animation Restored onTouchEvent before mVelocityTracker. "
                + "clear getYVelocity = " + velocityTracker.getYVelocity());
        // The tracker is released and nulled after each release, so the next touch sequence starts
        // with fresh samples.
        velocityTracker.clear();
        velocityTracker.recycle();
        Log.d(TAG, "animation Restored onTouchEvent after mVelocityTracker. "
                + "clear getYVelocity = " + velocityTracker.getYVelocity());
        velocityTracker = null;
        // Resetting the origins to 0 makes the next drag record new start points.
        dragStartX = 0;
        dragStartY = 0;
        isBeingDragged = false;
        Log.w(TAG, "animation Restored out. onTouchEvent++++++++++++++++++++++++++++++++++++ isBeingDragged = " + isBeingDragged);
    }


    public boolean isAppBarCollapsed() {

        if (sinkActivity != null) {
            // True only when the sink activity reports state 2; isAppBarExpanded checks for 1, so
            // both cannot be true at once with a sink activity present.
            return 2 == sinkActivity.getAppBarExpandState();
        }

        Log.w("-QW-View-SpringGV", "isAppBarCollapsed isn't BaseSinkActivity, return true.");
        return true;

    }

    public boolean isAppBarExpanded() {

        if (sinkActivity != null) {
            return 1 == sinkActivity.getAppBarExpandState();
        }
        Log.w(TAG, "isAppBarExpanded isn't BaseSinkActivity, return true.");
        return true;
    }

    public void setDampingRatio(float damping) {
        this.dampingRatio = damping;
        this.springAnimation.getSpring().setDampingRatio(dampingRatio);
        Log.d(TAG, "setDampingRatio dampingRatio = " + damping);
    }

    public void setSlipAmplitude(float amplitude) {
        this.slipAmplitude = amplitude;
        Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);
    }

    public boolean isDraggingToBottom(MotionEvent event) {
        if (dragStartY == 0 ) {
            dragStartY = event.getRawY();
        }
        float offsetY = event.getRawY() - dragStartY;
        // The factor is positive, so the sign of desY follows the finger offset alone; on the
        // first call the offset is 0, which counts as downward.
        float desY = offsetY * (dragMaxDistance * density / displayMetrics.heightPixels);
        if (desY >= 0) {
            Log.e(TAG, "+++++++++++++++++++++ get is drag to Bottom. desY = " + desY);
            return true;
        } else {
            Log.e(TAG, "+++++++++++++++++++++ get is drag to Top . desY = " + desY);
            return false;
        }
    }

    public void setDragAmplitude(int dragAmplitude) {
        this.dragMaxDistance = dragAmplitude;
        Log.d(TAG, "setDragAmplitude EDGE_DRAG_MAX_DISTANCE = "
                + this.dragMaxDistance);

    }

    public void setScrollOffsetY(int offsetY) {
        // The sign of the offset is dropped; only its size is subtracted from fling distances.
        this.scrollOffsetY = Math.abs(offsetY);
    }

    public boolean isBeingDragged() {
        return isBeingDragged;
    }

    public void resetFlingState() {
        Log.d(TAG, "dispatchTouchEvent++++++++++ mIsToBottomFling is false, mIsToTopFling is false.");
        isToBottomFling = false;
        isToTopFling = false;
        scrollOffsetY = 0;
    }

    public void setUseSpring(boolean isUseSpring) {
        this.useSpring = isUseSpring;
        // Only re-disables the platform effect when turning the spring on; turning it off leaves
        // the overscroll mode as it was.
        if (scrollView != null && useSpring) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        Log.d(TAG, "setmIsUseSpring mIsUseSpring = " + useSpring);
    }

    public void doFlingAnim(float dis) {
        // Clamps to ±1000; for example 1500 becomes 1000 and -1200 becomes -1000.
        float adjustDis_TranslationY = dis > maxFlingTranslation ? maxFlingTranslation : dis;
        adjustDis_TranslationY = dis < minFlingTranslation ? minFlingTranslation : adjustDis_TranslationY;
        // Distances strictly between -50 and 50 move nothing, yet both fling flags are still
        // cleared below, so each fling triggers at most one jump.
        if (dis < flingThreshold && dis > negativeFlingThreshold) {
            Log.w(TAG, "ignore doFlingAnim, set mIsToBottomFling and mIsToTopFling to false. dis = " + dis);
        } else {
            Log.w(TAG, "doFlingAnim +++++ adjustDis_TranslationY=" + adjustDis_TranslationY
                    + ", dis=" + dis + ", translationY=" + scrollView.getTranslationY()
                    + ", set mIsToBottomFling and mIsToTopFling to false.");

            scrollView.setTranslationY(adjustDis_TranslationY);
            // The spring pulls the view from the jumped translation back toward its final
            // position.
            getSpringAnimation().start();
        }
        isToBottomFling = false;
        isToTopFling = false;
    }

    public void fling(int velocity) {
        if (!useSpring) {
            Log.w(TAG, "fling. mIsUseSpring = " + useSpring);
            return;
        }

        // A zero velocity leaves both flags as they were but still stores 0 as the fling velocity.
        if (velocity > 0) {
            isToBottomFling = true;
            isToTopFling = false;
        } else if (velocity < 0) {
            isToBottomFling = false;
            isToTopFling = true;
        }
        this.flingVelocity = velocity;
        Log.e(TAG, "fling+++++++++ mIsToBottomFling = " + isToBottomFling
                + ", mIsToTopFling = " + isToTopFling + ", mFlingVelocity = " + flingVelocity);
    }

    public void onScrollStateChanged(View childView, int newState) {
        Log.w(TAG, " ++ onScrollStateChanged in. ++");

        if (!useSpring) {
            Log.w(TAG, "onScrollStateChanged warning, mIsUseSpring = " + useSpring);
            return;
        }

        // Without a pending fling direction there is nothing to animate, so the stored velocity is
        // dropped.
        if (!isToBottomFling && !isToTopFling) {
            Log.w(TAG, "onScrollStateChanged warning, drag and the fling "
                    + "is not available. mIsToBottomFling = " + isToBottomFling
                    + ", mIsToTopFling = " + isToTopFling);
            flingVelocity = 0;
            return;
        }

        boolean isCanTG_scroll_down = scrollView.canScrollVertically(1);
        boolean isCanTG_scroll_up = scrollView.canScrollVertically(-1);
        // The jump applies only when the view sits at exactly one end; if it can scroll both ways
        // or neither, the helper sets a downward fling as pending and waits for a later state
        // change.
        if ((!isCanTG_scroll_up && !isCanTG_scroll_down) || (isCanTG_scroll_up && isCanTG_scroll_down)) {
            Log.w(TAG, "onScrollStateChanged warning, didn't slide to the end. "
                    + "canToTop = " + isCanTG_scroll_up + ", canToBottom = " + isCanTG_scroll_down);
            isToBottomFling = true;
            isToTopFling = false;
            flingVelocity = 0;
            return;
        }

        Log.d(TAG, "onScrollStateChanged in++, translationY = " + scrollView.getTranslationY());
        // Clears any leftover drag translation before the jump so the two do not add up.
        scrollView.setTranslationY(0);
        Log.d(TAG, "onScrollStateChanged in++,"
                + "canToBottom=" + isCanTG_scroll_down + ","
                + "canToTop=" + isCanTG_scroll_up + ","
                + "mIsToBottomFling=" + isToBottomFling + ","
                + "mIsToTopFling=" + isToTopFling + ","
                + "mFlingVelocity=" + flingVelocity);
        // The fling must point at the end the view has reached: a downward fling needs the bottom,
        // an upward one the top.
        if (childView != null
                && ((!isCanTG_scroll_down && isToBottomFling) || (!isCanTG_scroll_up && isToTopFling))) {

            double dis = computeFlingDistance(flingVelocity);
            Log.i(TAG, "onScrollStateChanged++++++++++++++++ dis = " + dis + ", mScrollOffsetY = " + scrollOffsetY);

            // 1000: RecyclerView, 1001/1002: ListView, 1003/1004: ScrollView or NestedScrollView
            if (1000 == newState) {
                // Example: dis 800, scrollOffsetY 200 and slipAmplitude 1.5 give 900; divided by
                // dragScale 20 that is 45, under the 50 threshold, so doFlingAnim moves nothing.
                if (dis > scrollOffsetY) {
                    float remainingDis = slipAmplitude * (float) Math.max(0, dis - scrollOffsetY);
                    Log.d(TAG, "onScrollStateChanged+++++ RecyclerView"
                            + " ++++++++++++++++++++++++++ remainingDis = " + remainingDis);
                    if (isToBottomFling) {
                        doFlingAnim(-remainingDis / dragScale);
                    } else {
                        doFlingAnim(remainingDis / dragScale);
                    }
                }
            } else if (1001 == newState || 1002 == newState) {
                float disEx = (float) (dis - scrollOffsetY);
                float remainingDis = slipAmplitude * Math.abs(disEx);
                Log.d(TAG, "onScrollStateChanged+++++ ListView ++++++++++++++++++++++++++ remainingDis = "
                        + remainingDis + ", disEx = " + disEx);

                if (isToBottomFling) {
                    // Unlike the RecyclerView branch, the absolute difference is used, so a fling
                    // shorter than the scrolled offset still produces a jump.
                    doFlingAnim(-remainingDis / 30.0f);
                } else {
                    doFlingAnim(remainingDis / 30.0f);
                }
            } else if (1003 == newState || 1004 == newState) {

                float disEx = (float) (dis - scrollOffsetY);
                float remainingDis = slipAmplitude * Math.abs(disEx);
                Log.d(TAG, "onScrollStateChanged+++++ ScrollView or NestedScrollView"
                        + " ++++++++++++++++++++++++++ remainingDis = " + remainingDis
                        + ", disEx = " + disEx);

                // Large distances are divided by 30, those under 200 are doubled, and the rest
                // pass through; for example 150 toward the bottom becomes doFlingAnim(-300).
                if (remainingDis > maxFlingTranslation) {
                    if (isToBottomFling) {
                        doFlingAnim(-remainingDis / 30.0f);
                    } else {
                        doFlingAnim(remainingDis / 30.0f);
                    }
                } else if (remainingDis < 200) {
                    if (isToBottomFling) {
                        doFlingAnim(-remainingDis * 2.0f);
                    } else {
                        doFlingAnim(remainingDis * 2.0f);
                    }
                } else {
                    if (isToBottomFling) {
                        doFlingAnim(-remainingDis);
                    } else {
                        doFlingAnim(remainingDis);
                    }
                }

            }

        } else {
            Log.w(TAG, "onScrollStateChanged+++++ error. childView = " + childView);
        }

        Log.w(TAG, " ++ onScrollStateChanged out. ++");

    }

    public void findBaseSinkActivity(Context context){

        Context currentContext = context;
        // Walks the ContextWrapper chain through base contexts until it reaches an Activity; a
        // context that ends without one leaves sinkActivity null.
        while (currentContext instanceof ContextWrapper) {
            if(currentContext instanceof Activity){
                Log.d(TAG,"getActivityByContext, context=" + currentContext + ", isBaseSinkActivity=" +
                        (currentContext instanceof BaseSinkActivity));
                break;
            }
            currentContext = ((ContextWrapper) currentContext).getBaseContext();
        }
        Activity activity = currentContext instanceof Activity ? (Activity) currentContext : null;

        boolean isSink = activity != null && activity instanceof BaseSinkActivity;
        if (isSink) {
            sinkActivity = (BaseSinkActivity) activity;
        } else {
            Log.w(TAG, "getActivityByContext isn't com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity. ");
            sinkActivity = null;
        }

    }

}
