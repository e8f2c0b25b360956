/*
 * Drives a horizontal card gallery on a BannerRecyclerView. Scrolling snaps to one card at a time.
 * The centred card stays full size and opaque, while its two neighbours shrink and fade by how far
 * the scroll has moved from the last settled page. attachToRecyclerView must be called first: it
 * installs the scroll listener, schedules the width measurement and attaches the snap helper. Each
 * onScrolled adds dx to a running offset, and onScrolledChangedCallback turns that offset into a
 * fraction of one page width. When scrolling goes idle with no snap distance left, or after
 * scrollToPosition, the offset resets and the page is reported through dispatchOnPageSelected.
 */
package com.talletia.gamemode.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.R;

public class BannerScaleHelper {

    private static final String TAG = "GameMode-BannerScaleHelper";

    private BannerRecyclerView mRecyclerView;

    private int mCardGalleryWidth;
    private int mCardWidth;

    /**
     * Width in pixels of one page step. It is zero until the first layout pass, and the scroll
     * callback does nothing while it is zero.
     */
    private int mOnePageWidth;
    /**
     * Position jumped to once the width is measured; the layout listener reads it then, so set it
     * with setFirstItemPos before that pass.
     */
    private int mFirstItemPos;

    /**
     * Pixels scrolled since the last settled page, summed from each dx and reset to 0 whenever a
     * page settles.
     */
    private int mCurrentItemOffset;
    /**
     * Adapter position of the last settled page, the base that mCurrentItemOffset is measured
     * from.
     */
    private int mLastPos;
    /**
     * Scale and alphas a side card has at rest. As the scroll fraction goes from 0 to 1, the
     * centred card moves toward them and the side cards move away from them; mAlphaBtn applies to
     * the btn_common child.
     */
    private float mScale = 0.85f;
    private float mAlpha = 0.6f;
    private float mAlphaBtn = 0.01f;
    /**
     * Last side views and the scales given to them, kept across callbacks so a side card's scale
     * can be held from growing while scrolling continues the same way.
     */
    private View mPreLeftView = null;
    private float mPreLeftScale = 0;
    private View mPreRightView = null;
    private float mPreRightScale = 0;
    private int mPagePadding = 0;
    private int mShowLeftCardWidth = 0;
    /**
     * Scroll direction passed to onScrolledChangedCallback: a positive dx gives SLIP_LEFT, a
     * negative one SLIP_RIGHT, and zero gives SLIP_NO.
     */
    private final int SLIP_LEFT = -1;
    private final int SLIP_RIGHT = 1;
    private final int SLIP_NO = 0;
    private CardLinearSnapHelper mLinearSnapHelper = new CardLinearSnapHelper();
    private Context mContext;

    /**
     * 初始化卡片宽度
     */
    private void initWidth() {

        // The width is only known after layout, so it is read in a one-shot global layout listener
        // that removes itself and then positions the first page.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                mCardGalleryWidth = mRecyclerView.getWidth();
                // Card width is the gallery width minus the padding and peek width on both sides,
                // converted from dp. For example, a 1080 px gallery at density 3 with padding 10
                // and peek 20 gives 1080 - dip2px(60) = 1080 - 180 = 900.
                mCardWidth = mCardGalleryWidth - ScreenUtil.dip2px(mContext, (mPagePadding + mShowLeftCardWidth) * 2);
                mOnePageWidth = mCardWidth;

                Log.d(TAG, "init Width, mCardGalleryWidth = " + mCardGalleryWidth + ", mCardWidth = " + mCardWidth + ", mOnePageWidth = " + mOnePageWidth);

                scrollToPosition(mFirstItemPos);
            }
        });
    }

    /**
     * Scales and fades the snapped card and its two neighbours by the fraction of a page scrolled.
     */
    private void onScrolledChangedCallback(int slip) {
        if (mOnePageWidth == 0) {
            return;
        }
        int currentItemPos = getCurrentItem();
        // Measures the offset from the snapped card rather than from the last settled page by
        // subtracting each whole page between them. For example, with page width 900, last page 2,
        // a running offset of 1000 and snapped card 3, the offset becomes 1000 - 900 = 100.
        int offset = mCurrentItemOffset - ((currentItemPos - mLastPos) * mOnePageWidth);
        // Fraction of a page moved, floored at 0.0001 so it is never exactly zero; 100 / 900 gives
        // about 0.111.
        float percent = (float) Math.max(Math.abs(offset) * 1.0 / mOnePageWidth, 0.0001);

        Log.w(TAG, "onScrolled Changed Callback currentItemPos = " + currentItemPos + ", offset = " + offset + ", percent = " + percent + ", mCurrentItemOffset = " + mCurrentItemOffset);
        // A fraction above one means the offset no longer matches the snapped card, so no view is
        // touched.
        if (percent > 1) {
            Log.w(TAG, "onScrolled Changed Callback , percent error = " + percent);
            return;
        }

        View left = null;
        if (currentItemPos > 0) {
            left = mRecyclerView.getLayoutManager().findViewByPosition(currentItemPos - 1);
        }
        View currentView = mRecyclerView.getLayoutManager().findViewByPosition(currentItemPos);
        View right = null;
        if (currentItemPos < mRecyclerView.getAdapter().getItemCount() - 1) {
            right = mRecyclerView.getLayoutManager().findViewByPosition(currentItemPos + 1);
        }

        if (left != null) {
            // The side card grows from mScale toward 1 as the fraction rises; with mScale 0.85 and
            // fraction 0.111 the scale is 0.85 + 0.15 * 0.111 ≈ 0.867.
            float currentScale = mScale + (1 - mScale) * (percent);
            // While scrolling continues leftward over the same left view, its scale may not rise
            // above the value set in the previous callback.
            if ((SLIP_LEFT == slip) && (mPreLeftView == left)) {
                /* 防止快速滑动时，出现scale的值突然变大的问题 */
                if (currentScale > mPreLeftScale) {
                    currentScale = mPreLeftScale;
                    Log.w(TAG, "onScrolled Changed Callback +++++++ left scale = " + currentScale + ", leftView = " + left);
                }
            }
            mPreLeftScale = currentScale;
            mPreLeftView = left;
            // Scales above 0.95 are not applied, so the view keeps whatever scale it last had.
            if (currentScale > 0.95) {
                Log.e(TAG, "onScrolled Changed Callback ===== left scale = " + currentScale);
            } else {
                left.setScaleY(currentScale);
                left.setScaleX(currentScale);
                Log.w(TAG, "onScrolled Changed Callback +++++++ left scale = " + currentScale + ", mPreLeftScale = " + mPreLeftScale + ", mPreLeftView = " + mPreLeftView);
            }

            // The card's alpha and its btn_common alpha grow the same way, starting from mAlpha
            // and mAlphaBtn and moving toward 1.
            float currentAlpha = mAlpha + (1 - mAlpha) * (percent);
            left.setAlpha(currentAlpha);
            RelativeLayout btnCommonLeft = left.findViewById(R.id.btn_common);
            if (btnCommonLeft != null) {
                float currentAlphaBtn = mAlphaBtn + (1 - mAlphaBtn) * (percent);
                btnCommonLeft.setAlpha(currentAlphaBtn);
            }
        }
        if (currentView != null) {
            // The centred card shrinks from 1 toward mScale, mirroring the side cards: fraction
            // 0.111 gives 1 - 0.15 * 0.111 ≈ 0.983, applied without the 0.95 cutoff.
            float currentScale = 1 + (mScale - 1) * (percent);
            currentView.setScaleY(currentScale);
            currentView.setScaleX(currentScale);

            float currentAlpha = 1 + (mAlpha - 1) * (percent);
            currentView.setAlpha(currentAlpha);
            RelativeLayout btnCommonCurrent = currentView.findViewById(R.id.btn_common);
            if (btnCommonCurrent != null) {
                float currentAlphaBtn = 1 + (mAlphaBtn - 1) * (percent);
                btnCommonCurrent.setAlpha(currentAlphaBtn);
            }
            Log.w(TAG, "onScrolled Changed Callback current currentScale = " + currentScale + ", currentView = " + currentView);
        }
        if (right != null) {
            float currentScale = mScale + (1 - mScale) * (percent);
            // Same hold as on the left, applied to the right view while scrolling right.
            if ((SLIP_RIGHT == slip) && (mPreRightView == right)) {
                /* 防止快速滑动时，出现scale的值突然变大的问题 */
                if (currentScale > mPreRightScale) {
                    currentScale = mPreRightScale;
                    Log.w(TAG, "onScrolled Changed Callback ===== right scale = " + currentScale + ", rightView = " + right);
                }
            }
            mPreRightScale = currentScale;
            mPreRightView = right;
            if (currentScale > 0.95) {
                Log.e(TAG, "onScrolled Changed Callback ===== right scale = " + currentScale);
            } else {
                right.setScaleY(currentScale);
                right.setScaleX(currentScale);
                Log.w(TAG, "onScrolled Changed Callback ===== right scale = " + currentScale + ", mPreRightScale = " + mPreRightScale + ", mPreRightView = " + mPreRightView);
            }

            float currentAlpha = mAlpha + (1 - mAlpha) * (percent);
            right.setAlpha(currentAlpha);
            RelativeLayout btnCommonRight = right.findViewById(R.id.btn_common);
            if (btnCommonRight != null) {
                float currentAlphaBtn = mAlphaBtn + (1 - mAlphaBtn) * (percent);
                btnCommonRight.setAlpha(currentAlphaBtn);
            }
        }
    }

    /**
     * 绑定到RecyclerView
     *
     * @param mRecyclerView RecyclerView
     */
    public void attachToRecyclerView(final BannerRecyclerView mRecyclerView) {
        // Null is ignored; the context is taken from the view for dp conversion.
        if (mRecyclerView == null) {
            return;
        }
        this.mRecyclerView = mRecyclerView;
        mContext = mRecyclerView.getContext();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.v(TAG, "RecyclerView.OnScrollListener onScrollStateChanged newState = " + newState);
                /* 不是滑动状态的时候 */
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int cur = getCurrentItem();
                    //是否到达第一个和倒数第二个，到达则不需要再滑动了
                    mLinearSnapHelper.mNoNeedToScroll = cur == 0 || cur == mRecyclerView.getAdapter().getItemCount() - 2;

                    /* 吸附距离为0时，记录最终停止的位置 */
                    if (mLinearSnapHelper.finalSnapDistance[0] == 0 && mLinearSnapHelper.finalSnapDistance[1] == 0) {
                        // Resetting the running offset makes later fractions measure from this
                        // page.
                        mCurrentItemOffset = 0;
                        mLastPos = cur;
                        mRecyclerView.dispatchOnPageSelected(mLastPos);
                        Log.w(TAG, "+++++++++++++ The final position sliding stop is " + mLastPos);
                    }
                } else {
                    // Any drag or settle clears the flag so normal snapping resumes.
                    mLinearSnapHelper.mNoNeedToScroll = false;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int slip = dx > 0 ? SLIP_LEFT : SLIP_NO;
                if (dx < 0) {
                    slip = SLIP_RIGHT;
                }
                super.onScrolled(recyclerView, dx, dy);
                // This is the running total since the last settled page; one full swipe across a
                // 900 px page adds up to about 900 before the reset.
                mCurrentItemOffset += dx;
                Log.d(TAG, "onScrolled dx = " + dx + ", mCurrentItemOffset = " + mCurrentItemOffset + ",（-1:Left， 1:Right） slip = " + slip);
                onScrolledChangedCallback(slip);
            }

        });

        initWidth();
        mLinearSnapHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * 获得Position
     *
     * @return 当前位置
     */
    public int getCurrentItem() {
        // The current item is the view the snap helper would snap to, which for LinearSnapHelper
        // is the child closest to the centre. With no view, layout manager or snap view it returns
        // 0, so 0 is also the fallback.
        if (mRecyclerView == null) {
            Log.w(TAG, "getCurrentItem mRecyclerView is null. ");
            return 0;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (mLinearSnapHelper != null && layoutManager != null) {
            View view = mLinearSnapHelper.findSnapView(layoutManager);
            if (view != null) {
                int currentCardPosition = layoutManager.getPosition(view);
                Log.d(TAG, "getCurrentItem out. return currentItem = " + currentCardPosition);
                return currentCardPosition;
            }
        }
        Log.w(TAG, "getCurrentItem out. return 0");
        return 0;
    }

    /**
     * 滚动到指定位置
     *
     * @param position 位置
     */
    public void scrollToPosition(int position) {
        // Jumps without animation, places the card's start at the padding plus peek width so it
        // sits between its neighbours, and then records it as the settled page. The cast requires
        // a LinearLayoutManager.
        if (mRecyclerView == null) {
            return;
        }
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, ScreenUtil.dip2px(mContext, mPagePadding + mShowLeftCardWidth));
        mCurrentItemOffset = 0;
        mLastPos = position;
        mRecyclerView.dispatchOnPageSelected(mLastPos);
        // Scaling is posted to run later because the jump is only laid out after this call
        // returns, and the neighbour views may not be positioned yet.
        this.mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Slip 0 skips the anti-growth hold, so the scales are set fresh.
                onScrolledChangedCallback(0);
            }
        });
    }

    /**
     * 设置当前Card Item
     *
     * @param item 位置
     */
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /**
     * 设置第一个
     *
     * @param firstItemPos 位置
     */
    public void setFirstItemPos(int firstItemPos) {
        mFirstItemPos = firstItemPos;
    }

    /**
     * 设置PagePadding
     *
     * @param mPagePadding 边界
     */
    public void setPagePadding(int mPagePadding) {
        this.mPagePadding = mPagePadding;
    }

    /**
     * 设置缩放比例
     *
     * @param mScale 缩放比例
     */
    public void setScale(float mScale) {
        this.mScale = mScale;
    }

    /**
     * 设置左侧卡片宽度
     *
     * @param mShowLeftCardWidth 宽度
     */
    public void setShowLeftCardWidth(int mShowLeftCardWidth) {
        this.mShowLeftCardWidth = mShowLeftCardWidth;
    }

    /**
     * 设置当前Card Item
     *
     * @param item         Item位置
     * @param smoothScroll 是否smooth滚动
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        Log.d(TAG, "set Current Item = " + item + ", smoothScroll = " + smoothScroll);
        if (mRecyclerView == null) {
            Log.e(TAG, "set Current Item mRecyclerView is null. ");
            return;
        }
        // Smooth scrolling goes through the scroll listener and snap, so the page is reported when
        // it settles; the instant path reports it at once.
        if (smoothScroll) {
            mRecyclerView.smoothScrollToPosition(item);
        } else {
            scrollToPosition(item);
        }
    }

    public void setPagePadding() {
        // Takes the padding from BannerAdapterHelper's static value; it must be set before the
        // first layout pass for the width calculation to use it.
        mPagePadding = BannerAdapterHelper.sPagePadding;
        Log.d(TAG, "set Page Padding, mPagePadding= " + mPagePadding);
    }


    public void setShowLeftCardWidth() {
        mShowLeftCardWidth = BannerAdapterHelper.sShowLeftCardWidth;
        Log.d(TAG, "set Show Left Card Width, mShowLeftCardWidth = " + mShowLeftCardWidth);
    }


    /**
     * 继承LinearSnapHelper
     */
    private static class CardLinearSnapHelper extends LinearSnapHelper {
        public boolean mNoNeedToScroll = false;
        public int[] finalSnapDistance = {0, 0};


        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
            Log.d("TAG", "calculateDistanceToFinalSnap");
            if (mNoNeedToScroll) {
                finalSnapDistance[0] = 0;
                finalSnapDistance[1] = 0;
            } else {
                // Otherwise the usual centre-aligning distance from LinearSnapHelper is used.
                finalSnapDistance = super.calculateDistanceToFinalSnap(layoutManager, targetView);
            }
            return finalSnapDistance;
        }

    }
}
