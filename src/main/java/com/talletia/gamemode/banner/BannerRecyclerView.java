/*
 * Extends RecyclerView with page-selection listeners and a hook on fling velocity. One listener
 * can be set in a single slot, and any number can be added to a list. dispatchOnPageSelected
 * notifies the single slot first, then the list in order. Nothing in this class calls
 * dispatchOnPageSelected, so its caller decides when a page counts as selected. A static flag,
 * shared by every instance, controls whether fling routes both velocities through solveVelocity
 * before RecyclerView handles them.
 */
package com.talletia.gamemode.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BannerRecyclerView extends RecyclerView {
    private static final String TAG = "GameMode-BannerRecyclerView";
    /**
     * Static, so changing it through setmEnableLimitVelocity affects every BannerRecyclerView in
     * the process.
     */
    private static boolean mEnableLimitVelocity = true;

    public static boolean ismEnableLimitVelocity() {
        return mEnableLimitVelocity;
    }

    public static void setmEnableLimitVelocity(boolean mEnableLimitVelocity) {
        BannerRecyclerView.mEnableLimitVelocity = mEnableLimitVelocity;
    }

    // 滚动监听回调接口
    public interface OnPageChangeListener {

        // 滚动选中某个position回调
        void onPageSelected(int position);
    }

    /**
     * Created lazily on the first add; remove and clear do nothing while it is still null.
     */
    private List<OnPageChangeListener> mOnPageChangeListeners;
    /**
     * Kept apart from the list; setting it replaces the previous one and does not touch added
     * listeners.
     */
    private OnPageChangeListener mOnPageChangeListener;
    public BannerRecyclerView(Context context) {
        super(context);
    }

    public BannerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置滚动监听
     *
     * @param onPageChangeListener
     */
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * 添加滚动监听
     *
     * @param onPageChangeListener
     */
    public void addOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        if (null == mOnPageChangeListeners) {
            mOnPageChangeListeners = new ArrayList<>();
        }
        // Duplicates are not filtered, so a listener added twice is notified twice per dispatch.
        mOnPageChangeListeners.add(onPageChangeListener);
    }

    /**
     * 移除滚动监听
     *
     * @param onPageChangeListener
     */
    public void removeOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        if (null != mOnPageChangeListeners) {
            mOnPageChangeListeners.remove(onPageChangeListener);
        }
    }

    public void clearOnPageChangeListeners() {
        if (null != mOnPageChangeListeners) {
            mOnPageChangeListeners.clear();
        }
    }

    /**
     * 通知所有监听者选中了某个position
     * @param position
     */
    public void dispatchOnPageSelected(int position) {
        if (null != this.mOnPageChangeListener) {
            this.mOnPageChangeListener.onPageSelected(position);
        }

        if (null != mOnPageChangeListeners) {
            // The size is read once before the loop, and null entries in the list are skipped.
            for (int i = 0, z = mOnPageChangeListeners.size(); i < z; i++) {
                OnPageChangeListener listener = mOnPageChangeListeners.get(i);
                if (null != listener) {
                    listener.onPageSelected(position);
                }
            }
        }
    }

    /**
     * 快速滑动的速度, 目前原样返回
     */
    private int solveVelocity(int velocity) {
        int ret = velocity;
        return ret;
    }

    @Override
    public int getMinFlingVelocity() {
        return super.getMinFlingVelocity();
    }

    @Override
    public int getMaxFlingVelocity() {
        int ret = super.getMaxFlingVelocity();
        return ret;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The static flag is read on each fling, so toggling it takes effect on the next fling.
        if  (mEnableLimitVelocity) {
            velocityX = solveVelocity(velocityX);
            velocityY = solveVelocity(velocityY);
        }
        // The result is RecyclerView's own fling result, which tells whether a fling actually
        // started.
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }
}
