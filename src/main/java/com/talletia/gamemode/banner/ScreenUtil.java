/*
 * Static helpers for screen metrics: dp and px conversion using the current display density, the
 * screen's pixel size from the default display, and resetting a context's resources to the
 * device's initial density with a font scale of 1.
 */
package com.talletia.gamemode.banner;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtil {

    private static final String TAG = "GameMode-ScreenUtil";

    public static int dip2px(Context context, float dpValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values; 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int)(scale * dpValue + 0.5F);
    }

    public static int getDefaultDisplayDensity()
    {
        try
        {
            // Reaches a hidden framework class by reflection. Any failure along the chain is
            // caught and the stable density is returned.
            Class clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService");
            method.setAccessible(true);
            Object windowManagerService = method.invoke(clazz);
            Method densityMethod = windowManagerService.getClass().getMethod("getInitialDisplayDensity", Integer.TYPE);
            densityMethod.setAccessible(true);
            // The argument 0 is the id of the default display.
            return (Integer) densityMethod.invoke(windowManagerService, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The device's stable density is its initial display density.
        return DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    @TargetApi(13)
    public static int getScreenHeight(Context ctx)
    {
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getSize reports the area available to the app, which may exclude system bars, so the
        // result can be less than the physical height.
        wm.getDefaultDisplay().getSize(point);
        return point.y;
    }

    @TargetApi(13)
    public static int getScreenWidth(Context ctx)
    {
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.x;
    }

    public static int px2dip(Context context, float pxValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding; 28 px at density 2.75 gives 10.18 + 0.5,
        // truncated to 10.
        return (int)(pxValue / scale + 0.5F);
    }

    public static void setDefaultDisplay(Context context)
    {
        if (context == null)
        {
            Log.e(TAG, "set Default Display error, context is null");
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // Overwrites density and font scale in the resources' Configuration, then pushes it back
        // so later dp and sp lookups through these resources use them.
        configuration.densityDpi = getDefaultDisplayDensity();
        configuration.fontScale = 1.0F;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        // The configuration is read again so the log shows the values the resources hold after the
        // update.
        configuration = context.getResources().getConfiguration();
        Log.d(TAG, "set Default Display densityDpi = " + configuration.densityDpi + ", fontScale = " + configuration.fontScale);
    }
}
