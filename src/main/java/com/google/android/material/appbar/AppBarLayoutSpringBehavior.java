/*
 * Stretches an AppBarLayout past its content height when a nested scroll pulls down at the top,
 * then springs it back, and snaps it to the nearest child edge when a scroll or fling ends.
 * Nested-scroll callbacks turn scroll input into one of two things: a normal top/bottom offset
 * handled by the base behavior, or a stretch amount kept in offset. applyOffset turns that stretch
 * into the layout height contentHeight + offset. contentHeight is captured in onMeasureChild, and
 * the stretch guards compare the bar's height against it. onStartNestedScroll cancels both
 * animators and resets springPending, and onStopNestedScroll may start the snap and the
 * spring-back.
 */
package com.google.android.material.appbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;

import com.talletia.extres.R;

public class AppBarLayoutSpringBehavior extends AppBarLayout.Behavior {
    /**
     * Stretch in pixels beyond contentHeight, where 0 means unstretched; every path that writes it
     * rejects or floors negative values. It is separate from the base behavior's top/bottom
     * offset, which is negative when the bar is collapsed.
     */
    private int offset = 0;//整个AppBarLayout的偏移
    /**
     * Taken once in onMeasureChild; while stretched, the bar's layout height is this value plus
     * offset.
     */
    private int contentHeight = 0;//子视图测量高度之和（含外边距）
    private ValueAnimator springBackAnimator = null;//回弹动画，ValueAnimator
    /**
     * True only between a started spring-back and the next onStartNestedScroll.
     */
    private boolean springPending = false;//是否已触发回弹
    /**
     * Type passed to the most recent onStartNestedScroll, read back in onStopNestedScroll.
     */
    private int lastNestedType;
    /**
     * Set in onNestedScroll and cleared in onStopNestedScroll; while set, leftover downward scroll
     * does not stretch the bar.
     */
    private boolean ignoreScroll = false;//是否忽略本次嵌套滚动中的下拉越界
    private boolean springEnabled = true;//是否接受嵌套滚动的开关
    /**
     * Created lazily by animateOffsetTo, reused for each snap, and cancelled when a new nested
     * scroll is accepted.
     */
    private ValueAnimator snapAnimator;

    /**
     * Animates offset from its current value down to 0 over 250 ms, easing out, through
     * applyNonNegativeOffset. The animator is built on the first call and reused, so its listener
     * keeps the coordinatorLayout and appBarLayout from that first call.
     */
    private void springBack(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout) {
        if (springBackAnimator == null) {//首次调用
            //新建
            springBackAnimator = new ValueAnimator();
            //持续时间
            springBackAnimator.setDuration(250L);
            //插值
            springBackAnimator.setInterpolator(new DecelerateInterpolator());
            //动画更新监听器
            springBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();//获得当前动画的值
                    applyNonNegativeOffset(coordinatorLayout, appBarLayout, value);
                }
            });
        } else if (springBackAnimator.isRunning()) {//正在运行时先取消，再重新开始
            // A running spring-back is stopped so the restart below begins from the offset it has
            // reached.
            springBackAnimator.cancel();
        }
        //设置起始和结束值，从当前偏移到0
        springBackAnimator.setIntValues(offset, 0);
        //开始移动
        springBackAnimator.start();
    }


    public AppBarLayoutSpringBehavior() {

    }

    public AppBarLayoutSpringBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 计算所有子视图的测量高度（含外边距）之和
     */
    private int measureChildrenHeight(AppBarLayout appBarLayout) {
        int total = 0;
        int childCount = appBarLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = appBarLayout.getChildAt(index);
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) child.getLayoutParams();
            // Example: children 56 and 48 px tall, the second with 8 px top and bottom margins,
            // give 56 + 48 + 16 = 120.
            total += child.getMeasuredHeight() + (lp.topMargin + lp.bottomMargin);
        }
        return total;
    }

    /**
     * True only if every bit of flag is present, so with flags = SCROLL alone a test for SCROLL |
     * ENTER_ALWAYS is false.
     */
    private static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Stretch path for scroll input; it does nothing until contentHeight is known, while the bar
     * is shorter than its content, or for a negative stretch.
     */
    private void applyScrollOffset(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final int newOffset, final int type) {
        if (contentHeight <= 0) {
            return;
        }
        if (child.getHeight() < contentHeight || newOffset < 0) {
            return;
        }
        // Type -1 comes only from setHeaderTopBottomOffset(). On that path a bar that is already stretched is not
        // stretched further.
        if ((offset > 0) && (type == -1) && (child.getHeight() > contentHeight)) {
            return;
        }
        applyOffset(coordinatorLayout, child, newOffset);
    }

    /**
     * Picks the child under the current offset and animates the bar to that child's top or bottom
     * edge, whichever is nearer, clamped to the bar's scroll range. When no child spans the
     * offset, nothing happens.
     */
    private void snapToNearestChild(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        // This local shadows the stretch field: it is the base behavior's top/bottom offset, 0
        // when fully expanded and negative as the bar scrolls up.
        int offset = getTopBottomOffsetForScrollingSibling();//当前偏移量
        int index = findChildAtOffset(appBarLayout, offset);//找到该偏移下对应视图的下标
        if (index >= 0) {
            View child = appBarLayout.getChildAt(index);
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) child.getLayoutParams();
            int flags = lp.getScrollFlags();//获得滚动标志
            // Child edges are negated so they compare directly with that offset; a child from 100
            // to 160 gives top -100 and bottom -160.
            int top = -child.getTop();//吸附的上端位置
            final int bottom = -child.getBottom();
            //吸附的下端位置，最后一个子视图需加上顶部内边距
            int adjusted =
                    index == appBarLayout.getChildCount() - 1
                            ? bottom + appBarLayout.getTopInset()
                            : bottom;
            // Flags are tested as masks, so scroll, enter always and enter always collapsed together
            // need every one of their bits set.
            if (hasFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)) {
                adjusted += ViewCompat.getMinimumHeight(child);
            } else if (hasFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED)) {
                // With these flags the collapsed-height point replaces one edge: if the offset is
                // past it, it becomes the upper target, otherwise the lower one.
                final int staticLayoutHeight = adjusted + ViewCompat.getMinimumHeight(child);
                if (offset < staticLayoutHeight) {
                    top = staticLayoutHeight;
                } else {
                    adjusted = staticLayoutHeight;
                }
            }
            if (hasFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP_MARGINS)) {
                top += lp.topMargin;
                adjusted -= lp.bottomMargin;
            }
            // Chooses the lower edge once the offset passes the midpoint: for a child from 0 to
            // 100, offset -60 is past the midpoint -50 and snaps to -100, while -40 snaps to 0. A
            // velocity of 0 selects the distance-based duration.
            animateOffsetWithVelocity(coordinatorLayout, appBarLayout,
                    MathUtils.clamp(offset < (adjusted + top) / 2 ? adjusted : top, -appBarLayout.getTotalScrollRange(), 0), 0);
        }
    }

    /**
     * 查找包含该偏移位置的子视图下标，找不到时返回-1
     */
    private int findChildAtOffset(AppBarLayout appBarLayout, int offset) {
        int childCount = appBarLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = appBarLayout.getChildAt(i);
            int top = child.getTop();
            int bottom = child.getBottom();
            final AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) child.getLayoutParams();

            if (hasFlag(lp.getScrollFlags(), AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP_MARGINS)) {    // 判断是否有 加上 margin选项
                top -= lp.topMargin;
                bottom += lp.bottomMargin;
            }
            // Edges are inclusive, so at offset -100 a child spanning 0 to 100 matches before a
            // next child starting at 100.
            if (top <= -offset && bottom >= -offset) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns the distance to the target into a duration and hands it to animateOffsetTo, which caps
     * it at 250 ms.
     */
    private void animateOffsetWithVelocity(
            final CoordinatorLayout coordinatorLayout,
            final AppBarLayout child,
            final int offset,
            float velocity) {
        final int currentOffset = getTopBottomOffsetForScrollingSibling();
        final int offsetDelta = Math.abs(currentOffset - offset);
        final float height = Math.abs(velocity);//速度
        final int duration;
        if (height > 0) {
            // With a velocity, the time to cover the distance at that speed is tripled: 60 px at
            // 1200 px/s gives 50 ms, then 150 ms.
            final float trans = (float) offsetDelta / height * 1000;
            duration = Math.round(trans) * 3;
        } else {
            // Without a velocity, 150 ms is scaled by 1 plus the distance over the bar height: 100
            // px on a 200 px bar gives 1.5 * 150 = 225 ms.
            final float distanceRatio = 1 + ((float) offsetDelta / child.getHeight());
            duration = (int) (distanceRatio * 150.0F);
        }
        animateOffsetTo(coordinatorLayout, child, offset, duration);
    }

    private void animateOffsetTo(
            final CoordinatorLayout coordinatorLayout,
            final AppBarLayout child,
            final int offset,
            final int duration) {
        // When the bar already sits at the target, only a running snap is stopped and no new
        // animation starts.
        final int currentOffset = getTopBottomOffsetForScrollingSibling();
        if (currentOffset == offset) {
            if (snapAnimator != null && snapAnimator.isRunning()) {
                snapAnimator.cancel();
            }
            return;
        }

        if (snapAnimator == null) {
            snapAnimator = new ValueAnimator();
            snapAnimator.setInterpolator(
                    AnimationUtils.loadInterpolator(
                            child.getContext(), R.interpolator.easy_ease));
            snapAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame goes through setHeaderTopBottomOffset, so snapping uses
                            // the same offset handling as scrolling.
                            setHeaderTopBottomOffset(coordinatorLayout, child, (Integer) animation.getAnimatedValue());
                        }
                    });
        } else {
            snapAnimator.cancel();
        }

        snapAnimator.setDuration(Math.min(duration, 250));
        snapAnimator.setIntValues(currentOffset, offset);
        snapAnimator.start();
    }

    /**
     * Sole writer of offset and of the stretched layout height; an unchanged value returns before
     * any relayout.
     */
    private void applyOffset(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, int newOffset) {
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;

        CoordinatorLayout.LayoutParams cl = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // With contentHeight 300 and newOffset 40 the height becomes 340; newOffset 0 restores
        // 300.
        cl.height = contentHeight + newOffset;
        appBarLayout.setLayoutParams(cl);//重新设置布局参数
        // Views that depend on the bar in the coordinator are notified so they follow the new
        // height.
        coordinatorLayout.dispatchDependentViewsChanged(appBarLayout);
    }

    /**
     * Splits scroll input between stretching and normal offsetting. dy here is a target top/bottom
     * offset rather than a delta: onNestedScroll passes the current offset minus the unconsumed
     * distance, so at full expansion a positive value is the pull-down distance.
     */
    private int consumeVerticalScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, int dy, int minOffset, int maxOffset, int type) {
        final int oldOffset = getTopBottomOffsetForScrollingSibling();
        int consumed = 0;
        // A stretched bar scrolled upward shrinks the stretch first: offset 30 with dy -10 leaves
        // 20, while dy -50 floors at 0.
        if (offset != 0 && dy < 0) {
            int newValue = offset + dy;
            settleOffset(coordinatorLayout, child, newValue >= 0 ? newValue : 0);
            consumed = getTopBottomOffsetForScrollingSibling() - dy;
        } else if (offset > 0 && child.getHeight() >= contentHeight && dy > 0) {
            consumed = consumeOffsetDelta(coordinatorLayout, child, type, dy);
        } else if (minOffset != 0 && oldOffset >= minOffset && oldOffset <= maxOffset) {
            final int newOffset = MathUtils.clamp(dy, minOffset, maxOffset);
            if (oldOffset != newOffset) {
                consumed = super.setHeaderTopBottomOffset(coordinatorLayout, child, dy, minOffset, maxOffset);
            } else {
                if (oldOffset != minOffset) {
                    consumed = consumeOffsetDelta(coordinatorLayout, child, type, dy);
                }
            }
        } else {
            // Everything else, including a zero minOffset, is plain base-behavior offsetting.
            consumed = super.setHeaderTopBottomOffset(coordinatorLayout, child, dy, minOffset, maxOffset);
        }
        return consumed;
    }

    private int consumeOffsetDelta(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final int type, final int dy) {
        // A non-touch scroll at full height reports all of dy as consumed without stretching.
        if (child.getHeight() >= contentHeight && type == ViewCompat.TYPE_NON_TOUCH) {
            return dy;
        } else {
            // Pull-down is damped to four fifths with integer math: dy 20 adds 16, dy 3 adds 2, dy
            // 1 adds nothing.
            int newValue = offset + dy * 4 / 5;
            settleScrollOffset(coordinatorLayout, child, newValue, type);
            int consumed = getTopBottomOffsetForScrollingSibling() - dy;
            return consumed;
        }
    }

    private void springIfOverscrolled(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        if (offset > 0) {
            // This marks that the spring-back started, which lets onNestedPreScroll() consume scrolls again while
            // the bar is still stretched.
            springPending = true;
            springBack(coordinatorLayout, appBarLayout);
        }
    }

    /**
     * Cancelling a running spring-back first keeps its next frame from overwriting the stretch set
     * here.
     */
    private void settleScrollOffset(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, int newOffset, int type) {
        if (springBackAnimator != null && springBackAnimator.isRunning()) {
            //需要取消动画
            springBackAnimator.cancel();
        }
        applyScrollOffset(coordinatorLayout, appBarLayout, newOffset, type);
    }

    /**
     * Same as settleScrollOffset but without the contentHeight and type checks of
     * applyScrollOffset.
     */
    private void settleOffset(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, int newOffset) {
        if (springBackAnimator != null && springBackAnimator.isRunning()) {
            springBackAnimator.cancel();
        }
        applyNonNegativeOffset(coordinatorLayout, appBarLayout, newOffset);
    }

    /**
     * Used by the spring-back and by shrinking; it ignores negative values and a bar shorter than
     * its content.
     */
    private void applyNonNegativeOffset(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, int newOffset) {
        if (appBarLayout.getHeight() < contentHeight || newOffset < 0) {
            return;
        }
        applyOffset(coordinatorLayout, appBarLayout, newOffset);
    }

    /**
     * Consumes scroll before the target sees it, within the bar's pre-scroll ranges. Downward
     * scrolls move between full collapse and the down pre-scroll range above it. Upward scrolls
     * move between the negated up pre-scroll range and 0.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type) {
        if (dy != 0) {
            int min = 0;
            int max = 0;
            if (dy < 0) {
                min = -abl.getTotalScrollRange();
                max = min + abl.getDownNestedPreScrollRange();
            } else {
                min = -abl.getUpNestedPreScrollRange();
            }
            // Equal bounds leave nothing to move, so the target keeps the whole scroll.
            if (min != max) {
                //上滑时若仍处于下拉越界状态且未触发回弹，则不消费
                if (dy <= 0 || offset <= 0 || abl.getHeight() <= contentHeight || springPending) {
                    consumed[1] = scroll(coordinatorLayout, abl, dy, min, max);
                }
            }
        }
        // Lift state is refreshed on every pre-scroll, including ones that consume nothing.
        if (abl.isLiftOnScroll()) {
            abl.setLiftedState(abl.shouldLift(target));
        }
    }

    /**
     * Handles scroll the target could not use. Only leftover downward scroll can stretch the bar,
     * with minOffset taken from the down nested-scroll range and maxOffset 0. Leftover upward
     * scroll reaches neither this code nor the base method.
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        if (dyUnconsumed < 0) {
            //存在未消费的下拉距离
            if (dyConsumed < 0 && (offset <= 0)) {
                // If the target itself still scrolled down in this pass and the bar is not
                // stretched, stretching stays off for the rest of this nested scroll.
                ignoreScroll = true;
            }
            if (!ignoreScroll) {
                int newValue = getTopBottomOffsetForScrollingSibling() - dyUnconsumed;
                int direction = -child.getDownNestedScrollRange();
                consumed[1] = consumeVerticalScroll(coordinatorLayout, child, newValue, direction, 0, type);
            }
        }
        // The base method runs only when nothing was left over.
        if (dyUnconsumed == 0) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // Snap and spring-back run only when the scroll began as a touch or when a non-touch
        // scroll stops.
        if ((lastNestedType == ViewCompat.TYPE_TOUCH)
                || (type == ViewCompat.TYPE_NON_TOUCH)) {
            snapToNearestChild(coordinatorLayout, child);
            springIfOverscrolled(coordinatorLayout, child);
        }
        // Cleared after every stop, so the next nested scroll can stretch again.
        if (ignoreScroll) {
            ignoreScroll = false;
        }
    }

    /**
     * Adds a snap to the nearest child edge after the base fling handling; overriding this
     * package-private method requires the class to sit in the appbar package.
     */
    @Override
    void onFlingFinished(CoordinatorLayout coordinatorLayout, AppBarLayout child) {
        super.onFlingFinished(coordinatorLayout, child);
        snapToNearestChild(coordinatorLayout, child);
    }

    /**
     * Records the scroll type and clears springPending. When the base accepts the scroll, any
     * running snap and spring-back are stopped, so the new gesture starts from the current
     * position.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        boolean handled = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        lastNestedType = type;
        springPending = false;//新的嵌套滚动开始，重置回弹标记
        if (handled) {
            if (snapAnimator != null) {
                snapAnimator.cancel();
            }
        }
        if (handled) {
            if (springBackAnimator != null) {
                if (springBackAnimator.isRunning()) {
                    springBackAnimator.cancel();
                }
            }
        }
        // Accepted only if the base behavior accepts it and springEnabled is set.
        if (handled && springEnabled) {
            return true;
        }
        return false;
    }

    /**
     * Sends offset changes that arrive through the base behavior's setter into
     * consumeVerticalScroll, tagged with type -1 so applyScrollOffset can tell them apart.
     */
    @Override
    int setHeaderTopBottomOffset(CoordinatorLayout parent, AppBarLayout child, int dy, int minOffset, int maxOffset) {
        return consumeVerticalScroll(parent, child, dy, minOffset, maxOffset, -1);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, AppBarLayout child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        boolean handle = super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec,
                heightUsed);
        //计算内容域的高度
        if ((contentHeight == 0) && (child.getHeight() != 0)) {
            // contentHeight is taken once, on the first measure after the bar has a laid-out
            // height, and is not recomputed afterwards.
            contentHeight = measureChildrenHeight(child);
        }
        return handle;
    }
}
