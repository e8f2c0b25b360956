/*
 * Sizes a list's width to its widest adapter item, clamped between a minimum and a maximum. These
 * default to 112dp and 320dp and can be overridden by the mfvMinWidth and mfvMaxWidth attributes.
 * onMeasure replaces the parent's width spec with an exact width made of the items plus horizontal
 * padding, while height is measured by the platform as usual.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.extres.R;

public class ListViewZTE extends android.widget.ListView
{
    private int mMinWidth;
    private int mMaxWidth;

    public ListViewZTE(Context context)
    {
        this(context, null);
    }

    public ListViewZTE(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListViewZTE(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs, defStyle, 0);
    }

    public ListViewZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMinWidth = Utils.dpToPx(getContext(), 112);
        mMaxWidth = Utils.dpToPx(getContext(), 320);
        int[] attrIds = {R.attr.mfvMinWidth, R.attr.mfvMaxWidth};
        // Indices 0 and 1 below follow the order of attrIds; a missing attribute keeps its dp
        // default.
        TypedArray a = getContext().obtainStyledAttributes(attrs, attrIds, defStyleAttr, defStyleRes);
        mMinWidth = a.getDimensionPixelSize(0, mMinWidth);
        mMaxWidth = a.getDimensionPixelSize(1, mMaxWidth);
        a.recycle();
    }

    /**
     * Inflates and measures every adapter item on each measure pass, reusing one view, so the cost
     * grows with the item count. Without an adapter the width is 0.
     */
    private int meathureWidthByChildren()
    {
        int maxWidth = 0;
        View child = null;
        for (int itemCount = 0; getAdapter() != null && itemCount < getAdapter().getCount(); itemCount++)
        {
            // child is passed back as the convert view, so an adapter that recycles views returns
            // the same view for every item.
            child = getAdapter().getView(itemCount, child, this);
            child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (child.getMeasuredWidth() > maxWidth)
            {
                maxWidth = child.getMeasuredWidth();
            }
        }
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example at a density where 112dp is 224px and 320dp is 640px: items 150px wide plus 16px
        // padding on each side give 182, which is raised to 224, and a total of 700 is cut to 640.
        int maxWidth = meathureWidthByChildren() + getPaddingLeft() + getPaddingRight();
        if (maxWidth <= mMaxWidth)
        {
            maxWidth = (maxWidth < mMinWidth) ? mMinWidth : maxWidth;
        } else
        {
            maxWidth = mMaxWidth;
        }

        // The parent's width spec is discarded, so match_parent or a fixed layout width does not
        // change the result.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
