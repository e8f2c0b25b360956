/*
 * Turns on an alternative overscroll mode in the platform AbsListView, on a framework that has the
 * needed hidden fields, by writing them through reflection. initListViewMFV sets the flag only
 * after every field write has succeeded. While the flag is set, overScrollBy scales vertical
 * deltas, setOverScrollMode caches the framework's two edge-effect objects, and draw finishes them
 * before each frame. On a framework without those fields the exception is caught and the list
 * behaves as a plain ListView.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.RemoteViews;

import com.talletia.extres.R;

import java.lang.reflect.Field;

/**
 * Lets the class be inflated inside RemoteViews layouts, such as app widgets.
 */
@RemoteViews.RemoteView
public class ListViewMFV extends android.widget.ListView
{
    private static final String TAG = "ListViewMFV";

    /**
     * Fraction of each vertical overscroll delta that is applied while the mode is active.
     */
    private static final float SCROLL_RATIO = 0.45f;

    /**
     * Becomes true only after every reflective write in initListViewMFV succeeds; it gates the
     * delta scaling and the capture and finishing of edge effects.
     */
    private boolean mHasMfvFrameworkMod = false;

    private EdgeEffect mEdgeGlowTop;

    private EdgeEffect mEdgeGlowBottom;

    public ListViewMFV(Context context)
    {
        super(context);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle , defStyleRes);
        initListViewMFV();
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (mHasMfvFrameworkMod)
        {
            // avoid showing the normal EdgeEffect when the mfv framework is enabled.
            if (mEdgeGlowTop != null)
            {
                mEdgeGlowTop.finish();
            }
            if (mEdgeGlowBottom != null)
            {
                mEdgeGlowBottom.finish();
            }
        }
        super.draw(canvas);
    }

    public void initListViewMFV()
    {
        Log.e(TAG, "initListViewMFV begin");
        try
        {
            Field field = AbsListView.class.getDeclaredField("mMfvEdgeAnim");
            field.setAccessible(true);
            field.set(this, true);

            // The same resource distance is used for both the overfling limit and the overscroll
            // limit.
            int mfvOverDistance = (int)getResources().getDimension(R.dimen.mfvc_over_distance);
            field = AbsListView.class.getDeclaredField("mOverflingDistance");
            field.setAccessible(true);
            field.set(this, mfvOverDistance);

            field = AbsListView.class.getDeclaredField("mOverscrollDistance");
            field.setAccessible(true);
            field.set(this, mfvOverDistance);
            mHasMfvFrameworkMod = true;
            // The base constructor set the mode while the flag was still false, so the edge
            // effects are captured now.
            setOverScrollMode(getOverScrollMode());
        } catch (Exception e)
        {
            mHasMfvFrameworkMod = false;
            Log.e(TAG, "initListViewMFV e = " + e);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        if (mHasMfvFrameworkMod)
        {
            // The cast truncates toward zero: deltaY 10 becomes 4 and -3 becomes -1. deltaY 2
            // gives 0.9, which truncates to 0, so the call below receives the unscaled 2.
            int newDeltaY = (int)(deltaY * SCROLL_RATIO);
            if (newDeltaY != 0) {
                    return super.overScrollBy(deltaX, newDeltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
        }
        // Reached when the mode is off or when the scaled delta truncated to 0.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * The base constructor calls this before the constructor body runs, while the flag is still
     * false; initListViewMFV calls it again once the flag is set.
     */
    @Override
    public void setOverScrollMode(int mode)
    {
        super.setOverScrollMode(mode);
        if (mHasMfvFrameworkMod)
        {
            // keep the framework's edge effects so draw can finish them.
            try
            {
                Field field = AbsListView.class.getDeclaredField("mEdgeGlowTop");
                field.setAccessible(true);
                mEdgeGlowTop = (EdgeEffect)(field.get(this));

                field = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
                field.setAccessible(true);
                mEdgeGlowBottom = (EdgeEffect)(field.get(this));
            } catch (Exception e)
            {
                // If a lookup fails, the matching cached field keeps its previous value, and draw
                // skips any field that is null.
                Log.e(TAG, "setOverScrollMode e = " + e);
            }
        }
    }

}
