/*
 * Shows a loading message in an overlay window added directly through the WindowManager, outside
 * the system toast queue. One shared instance, built on the application context, holds the current
 * view and the window parameters. makeText inflates a fresh message view into it. show posts the
 * add to a Handler and schedules removal after the duration, and cancel posts an immediate removal
 * to the same Handler.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.extres.R;

public class LoadingToast
{
    public static final String TAG = "LoadingToast";

    /**
     * Despite the name, this is a finite 10-second timeout; show removes the window after that
     * time like any other duration.
     */
    public static final int LENGTH_INDEFINITE = 10 * 1000;

    public static final int LENGTH_LONG = 3500;

    public static final int LENGTH_SHORT = 2000;

    /**
     * Single shared instance. getInstance and makeText both return it and makeText reconfigures
     * it, so a later makeText replaces the message of an earlier one.
     */
    private static LoadingToast mCToast;

    private int mDuration;

    private int mGravity;

    private View mNextView;

    /**
     * Bound to the looper of the thread that first creates the instance, so show and hide run on
     * that thread.
     */
    private final Handler mHandler = new Handler();

    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

    private float mHorizontalMargin;

    private float mVerticalMargin;

    private View mView;

    private WindowManager mWM;

    private Context mContext;

    private int mX;

    private int mY;


    private final Runnable mShow = new Runnable()
    {
        @Override
        public void run()
        {
            handleShow();
        }
    };

    private final Runnable mHide = new Runnable()
    {
        @Override
        public void run()
        {
            handleHide();
        }
    };


    private LoadingToast(Context context)
    {
        mGravity = Gravity.CENTER|Gravity.BOTTOM;
        mContext = context;
        init(context);
    }

    public static LoadingToast getInstance(Context context)
    {
        // Only the application context is passed to the constructor, so the shared instance does
        // not keep an activity alive.
        Context appContext = context.getApplicationContext();
        if (mCToast == null)
        {
            mCToast = new LoadingToast(appContext);
        }
        return mCToast;
    }

    private void handleHide()
    {
        if (mView != null)
        {
            if (mView.getParent() != null)
            {
                mWM.removeViewImmediate(mView);
            }
            mView = null;
        }
    }

    private void handleShow()
    {
        // Only a view that is not already showing is added. A repeated show of the same view adds
        // nothing; in show it only reschedules the hide.
        if (mView != mNextView)
        {
            // remove the old view if necessary
            handleHide();
            mView = mNextView;
            final Configuration config = mView.getContext().getResources().getConfiguration();
            // Resolves START and END gravity into LEFT and RIGHT using the layout direction.
            final int gravity = Gravity.getAbsoluteGravity(mGravity, config.getLayoutDirection());
            mParams.gravity = gravity;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL)
            {
                mParams.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL)
            {
                mParams.verticalWeight = 1.0f;
            }
            mParams.x = mX;
            mParams.y = mY;
            mParams.verticalMargin = mVerticalMargin;
            mParams.horizontalMargin = mHorizontalMargin;
            try
            {
                // If the window cannot be added, for example without the overlay permission, the
                // exception is only logged, and mView still refers to the new view until a hide
                // clears it.
                mWM.addView(mView, mParams);
            } catch (Exception e)
            {
                Log.i(TAG,"Exception :"+e);
            }
        }
    }

    private void init(Context context)
    {
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window takes no focus and no touches, so input goes to whatever lies underneath; it
        // also keeps the screen on while shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        // From Android O, an app-added overlay window must use TYPE_APPLICATION_OVERLAY; the older
        // overlay type is used below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else
        {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        mParams.setTitle("Toast");
        mWM = (WindowManager)context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        mY = 0;
    }

    public static LoadingToast makeText(Context context, CharSequence text, int duration)
    {
        Context appContext = context.getApplicationContext();
        LoadingToast result = LoadingToast.getInstance(appContext);
        LayoutInflater inflate =
                (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new view, so mNextView differs from a view already showing, and the
        // next handleShow swaps the window contents.
        View v = inflate.inflate(R.layout.transient_notification_loading_toast, null);
        TextView tv = v.findViewById(android.R.id.message);

        tv.setText(text);
        result.setView(v);
        result.mNextView = v;
        result.mDuration = duration;
        return result;
    }

    public void cancel()
    {
        // Any pending timed hide is dropped and a hide is posted to run right away.
        mHandler.removeCallbacks(mHide);
        mHandler.post(mHide);
    }

    public int getDuration()
    {
        return mDuration;
    }

    public int getGravity()
    {
        return mGravity;
    }

    public float getHorizontalMargin()
    {
        return mHorizontalMargin;
    }

    public float getVerticalMargin()
    {
        return mVerticalMargin;
    }

    public View getView()
    {
        return mNextView;
    }

    public int getXOffset()
    {
        return mX;
    }

    public int getYOffset()
    {
        return mY;
    }

    public void setDuration(int duration)
    {
        mDuration = duration;
    }

    public void setGravity(int gravity, int xOffset, int yOffset)
    {
        mGravity = gravity;
        mX = xOffset;
        mY = yOffset;
    }

    public void setMargin(float horizontalMargin, float verticalMargin)
    {
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
    }

    public void setText(int resId)
    {
        setText(mContext.getText(resId));
    }

    public void setText(CharSequence s)
    {
        // Text can change only when the view holds a TextView with id android.R.id.message, as the
        // view from makeText does.
        if (mNextView == null)
        {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = mNextView.findViewById(android.R.id.message);
        if (tv == null)
        {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }

    public void setView(View view)
    {
      mNextView = view;
    }

    public void show()
    {
        // The order matters: the hide left by an earlier show is removed before the new one is
        // scheduled, so the window stays up for the full new duration.
        mHandler.post(mShow);
        mHandler.removeCallbacks(mHide);
        mHandler.postDelayed(mHide, mDuration);
    }
}
