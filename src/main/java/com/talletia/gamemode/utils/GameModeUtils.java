/*
 * Static helpers for the game-mode app: package lookups through PackageManager, reflective reads
 * of system properties, typed get and put wrappers over the default preference file, display size
 * and orientation queries, activity launches and broadcasts, and icon bitmap processing.
 * upgradePreferences uses getBooleanFromFile, putBoolean and setUpdatePendingAndReset to copy two
 * flags out of the legacy game_mode file once, and the UPDATE key marks that copy as done.
 * drawableToBitmap, getShadowBitmap and setPaletteColor work on Bitmaps and can be chained to turn
 * an icon drawable into a shadow image or a tinted card background.
 */
package com.talletia.gamemode.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.palette.graphics.Palette;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.LauncherAppsManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Static helpers shared by the app; most read state through GameApplication.getAppContext(), so they
 * assume the application context is already set.
 */
public class GameModeUtils
{
    /**
     * Each version flag is evaluated once, at class load, from the running SDK level.
     */
    public static final boolean isNougatOrLater = Build.VERSION.SDK_INT >= 24; // 7.0
    public static final boolean isJellyBeanMr1OrLater = Build.VERSION.SDK_INT >= 17; // 4.2
    public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= 21;
    private static final String TAG = "GameMode-Utils";
    private static final String SP_FILE_NAME = "com.talletia.gamemode_preferences";
    private static final String GAME_MODE_SP_FILE_NAME = "game_mode";
    /**
     * Together with INNER_SP_FILE_NAME this names the on-disk XML that backs the
     * GAME_MODE_SP_FILE_NAME preferences; hasLegacyPreferenceFile and clearPreferences check that
     * path directly.
     */
    private static final String INNER_SP_FILE_DIR = "/data/data/com.talletia.gamemode/shared_prefs";
    private static final String INNER_SP_FILE_NAME = "game_mode.xml";
    private static final String GAME_MODE_SP_FILE_FIRST_OPEN_SP = "first_open";
    /**
     * Key in the default preference file that becomes true once the legacy values have been copied
     * over.
     */
    private static final String UPDATE = "game_mode_update";
    /**
     * Column counts returned by getColumnCount: 4 in any non-landscape state, 7 in landscape.
     */
    private static final int portraitColumns = 4;
    private static final int landscapeColumns = 7;

    /**
     * Returns the manifest versionName of the package, or "" when the package is unknown, the
     * lookup throws, or no version name is declared; it never returns null.
     */
    public static String getAppVersionName(String packageName) {
        String versionName = "";
        try {
            PackageInfo packageInfo = GameApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;

            // A null name is turned into "" so callers can concatenate or compare the result
            // without a null check.
            if (versionName == null || versionName.isEmpty()) {
                versionName = "";
            }

        }catch (Exception ex) {
            Log.e(TAG, "getAppVersionName, Exception", ex);
        }
        return versionName;
    }
    /**
     * Builds an AppInfo holding the label and icon of an installed package. It returns null if the
     * package is not found, if loading throws, or if either the label or the icon is null.
     * GET_META_DATA also loads the manifest meta-data bundle, which is not read here.
     */
    public static AppInfo getImAppInfo(String packageName) {
        final PackageManager pm = GameApplication.getAppContext().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String label = (String) info.loadLabel(pm);
            Drawable drawable = info.loadIcon(pm);

            if (label != null && drawable != null) {
                AppInfo appInfo = new AppInfo();
                appInfo.setIcon(drawable);
                appInfo.setLabel(label);
                return appInfo;
            } else {
                Log.e(TAG, "the label or icon of im application is null.");
                return null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "getImApplicationInfo error, e = " + ex.toString());
            return null;
        }
    }

    /**
     * Returns the display label of a package. The result is "" for a null package, a missing
     * PackageManager, or any lookup failure, so callers such as StatisticsReporter treat an empty
     * result as "not installed".
     */
    public static String getAppLabel(String pkg)
    {
        if (pkg == null)
        {
            Log.e(TAG, "pkg is null.");
            return "";
        }
        final PackageManager pm = GameApplication.getAppContext().getPackageManager();
        if (pm == null)
        {
            Log.e(TAG, "pm is null.");
            return "";
        }

        String appLabel = "";
        try
        {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, 0);
            // String.valueOf converts the CharSequence label, which may carry styling, into a
            // plain String.
            appLabel = String.valueOf(pkgInfo.applicationInfo.loadLabel(pm));
        }
        catch (Exception ex)
        {
            // unknown package: fall back to an empty label
        }
        return appLabel;
    }

    /**
     * Reads a platform system property by calling the hidden SystemProperties.get(key, default)
     * through reflection. Every reflection failure is only logged, and the method then returns
     * null.
     */
    public static String getSystemProperty(String key)
    {
        String value = null;

        try
        {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // The target is a static method, so the receiver argument is null.
            value = (String) method.invoke(null, key, null);
        }
        catch (NoSuchMethodException nsme)
        {
            Log.e(TAG, "Platform NoSuchMethodException: " + nsme.toString());
        }
        catch (ClassNotFoundException cnfe)
        {
            Log.e(TAG, "Platform ClassNotFoundException: " + cnfe.toString());
        }
        catch (InvocationTargetException ite)
        {
            Log.e(TAG, "Platform InvocationTargetException: " + ite.toString());
        }
        catch (IllegalAccessException iae)
        {
            Log.e(TAG, "Platform IllegalAccessException: " + iae.toString());
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Platform Exception: " + ex.toString());
        }
        return value;
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException maps to
     * false, and a null package or PackageManager also gives false.
     */
    public static boolean isPackageInstalled(String pkg)
    {
        if (pkg == null)
        {
            Log.e(TAG, "pkg is null.");
            return false;
        }
        final PackageManager pm = GameApplication.getAppContext().getPackageManager();
        if (pm == null)
        {
            Log.e(TAG, "pm is null.");
            return false;
        }

        boolean bInstalled = false;
        try
        {
            pm.getPackageInfo(pkg, 0);
            bInstalled = true;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            bInstalled = false;
        }
        return bInstalled;
    }

    /**
     * @param ServiceName class name of the service
     * @return ture ,if the service is runnning
     */
    public static boolean isServiceRunning(String ServiceName)
    {
        // To check whether the service is running or
        // not
        final ActivityManager am = (ActivityManager) GameApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (null == am)
        {
            Log.e(TAG, "is Service Work, am is null.");
            return false;
        }

        // At most 200 running services are fetched, so a matching service beyond that limit is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> myList = am.getRunningServices(200);
        if (null == myList)
        {
            Log.e(TAG, "is Service Work, myList is null.");
            return false;
        }

        final int size = myList.size();
        if (size <= 0)
        {
            Log.e(TAG, "is Service Work, size = " + size);
            return false;
        }

        boolean isWork = false;
        for (int i = 0; i < size; i++)
        {
            ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) myList.get(i);

            // The match compares the full class name exactly: "com.example.FooService" matches,
            // while a short name such as "FooService" does not.
            if (info.service.getClassName().equals(ServiceName))
            {
                isWork = true;
                break;
            }
        }
        Log.i(TAG, "serviceName = " + ServiceName + ", is Work = " + isWork);
        return isWork;
    }

    /**
     * parser intent from uri
     */
    public static Intent parseIntentUri(String strUri)
    {
        // This local shadows the class field with the same value, so log output is unchanged.
        final String TAG = "GameMode-Utils";
        try
        {
            if (TextUtils.isEmpty(strUri))
            {
                Log.w(TAG, "parse Intent, input parameter is empty!");
                return null;
            }

            // Intent.parseUri accepts intent: URIs as well as plain URIs; a malformed string
            // throws, and the outer catch turns that into null.
            final Intent intent = Intent.parseUri(strUri, 0);
            if (null != intent)
            {
                // With the BROWSABLE category added, the intent can resolve only to activities
                // that accept browsable links. Clearing the selector removes any selector embedded
                // in the string, so it cannot change how the intent is resolved.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setSelector(null);

                return intent;
            }
            else
            {
                Log.e(TAG, "parse Intent, intent is null!");
                return null;
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "parseIntent exception " + ex.toString());
        }
        return null;
    }

    /**
     * This reader and the ones below open the default preference file, except getBooleanFromFile.
     * Missing keys yield "", false, or the caller's default.
     */
    public static String getString(Context context, String key)
    {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue)
    {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * This is the only reader that takes a file name; upgradePreferences uses it to read from the
     * legacy file.
     */
    public static boolean getBooleanFromFile(Context context, String key, String fileName)
    {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue)
    {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Behaves like getBooleanOrDefault with a default of false.
     */
    public static boolean getBoolean2(Context context, String key)
    {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue)
    {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * apply() updates the in-memory preferences at once, so later reads in the process see the
     * value, and writes to disk asynchronously.
     */
    public static void putInt(Context context, String key, int value)
    {
        final SharedPreferences settings = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
        Log.d(TAG, "write int key = " + key + ", value = " + value + " to " + SP_FILE_NAME);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        final SharedPreferences settings = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
        Log.d(TAG, "write boolean key = " + key + ", value = " + value + " to " + SP_FILE_NAME);
    }

    /**
     * Same asynchronous apply() as putInt, without logging; StatisticsReporter stores its per-day
     * report date through this method.
     */
    public static void putString(Context context, String key, String value)
    {
        final SharedPreferences settings = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // write to file
        SharedPreferences.Editor accountEditor = settings.edit();
        accountEditor.putString(key, value);
        accountEditor.apply();
    }

    /**
     * Uses Display.getWidth, which reports the app-usable area and can exclude system bars, unlike
     * getRealScreenWidth. Both follow the current rotation, and both return 0 for a null context.
     */
    public static int getDisplayWidth(Context context)
    {
        if (context == null)
        {
            Log.w(TAG, "get screen width error. context is null!");
            return 0;
        }
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static int getRealScreenWidth(Context context)
    {
        if (context == null)
        {
            Log.w(TAG, "get screen width error. context is null!");
            return 0;
        }
        // getRealMetrics reports the full physical pixel size of the display, including areas
        // covered by system decorations.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        return realMetrics.widthPixels;
    }

    /**
     * Height counterpart of getDisplayWidth: the usable height, or 0 for a null context.
     */
    public static int getDisplayHeight(Context context)
    {
        if (context == null)
        {
            Log.w(TAG, "get screen height error. context is null!");
            return 0;
        }
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public static int getRealScreenHeight(Context context)
    {
        if (context == null)
        {
            Log.w(TAG, "get screen height error. context is null!");
            return 0;
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        return realMetrics.heightPixels;
    }

    /**
     * A null context counts as portrait here and as not landscape in isLandscape, so both methods
     * agree on portrait. Undefined orientation returns false from both.
     */
    public static boolean isPortrait(Context context)
    {
        if (context == null)
        {
            Log.w(TAG, "is portarit error. context is null!");
            return true;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context)
    {
        if (context == null)
        {
            Log.w(TAG, "is landspace error. context is null!");
            return false;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * For example, a rotated tablet gives 7 columns, while portrait orientation or a null context
     * gives 4.
     */
    public static int getColumnCount(Context context)
    {
        return isLandscape(context) ? landscapeColumns : portraitColumns;
    }

    private static boolean isGameModeUpdatePending(Context context)
    {
        return getBooleanOrDefault(context, UPDATE, false);
    }

    /**
     * Moves the values of the legacy game_mode preference file into the default preference file once.
     * @param context
     */
    public static void upgradePreferences(Context context)
    {
        // The copy runs only when the legacy XML file exists and UPDATE is still false; both other
        // branches only log.
        if (hasLegacyPreferenceFile())
        {
            if (isGameModeUpdatePending(context))
            {
                Log.i(TAG, "Upgrade processing has been made");
            }
            else
            {
                Log.i(TAG, "The file is found to exist and needs to be upgraded for processing");

                // Missing keys read as false, so absent legacy values are copied over as false.
                boolean isOpen = getBooleanFromFile(context, "key_game_mode", GAME_MODE_SP_FILE_NAME);
                putBoolean(context, "key_game_mode", isOpen);
                boolean isOpenFirst = getBooleanFromFile(context, GAME_MODE_SP_FILE_FIRST_OPEN_SP, GAME_MODE_SP_FILE_NAME);
                putBoolean(context, GAME_MODE_SP_FILE_FIRST_OPEN_SP, isOpenFirst);

                // Marks the copy as done in the default file, then empties and deletes the legacy
                // file, so later calls take a logging branch.
                setUpdatePendingAndReset(context);
            }
        }
        else
        {
            Log.i(TAG, "Upgrade processing has been made");
        }
    }

    /**
     * Checks the file at its fixed path instead of going through SharedPreferences.
     */
    private static boolean hasLegacyPreferenceFile()
    {
        File file = new File(INNER_SP_FILE_DIR, INNER_SP_FILE_NAME);
        return file.exists();
    }

    private static void setUpdatePendingAndReset(Context context)
    {
        putBoolean(context, UPDATE, true);
        clearPreferences(context);
    }

    private static void clearPreferences(Context context)
    {
        // commit() writes synchronously, so the legacy preferences are emptied both in memory and
        // on disk before the file itself is deleted.
        context.getSharedPreferences(GAME_MODE_SP_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();

        File file = new File(INNER_SP_FILE_DIR, INNER_SP_FILE_NAME);
        if (file.exists())
        {
            file.delete();
        }
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().commit();
    }

    /**
     * Starts a fixed market app's login activity in its own task. If that app is missing,
     * startActivitySafely catches and logs the failure.
     */
    public static void openAppMarket(Context context)
    {
        if (context == null)
        {
            Log.w(TAG, "on Click to App Market. context is null!");
            return;
        }
        final ComponentName component = new ComponentName("zte.com.market", "zte.com.market.LoginActivity");
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        // NEW_TASK is needed because the caller may pass a non-activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        startActivitySafely(context, intent);
    }

    public static void startActivitySafely(Context context, Intent intent)
    {

        startActivitySafely(context, intent, null);
    }

    /**
     * A null user or the current user launches through context.startActivity. Any other profile
     * goes through LauncherAppsManager, which is given only the component and source bounds, so
     * that path needs an explicit component. Every exception is logged and swallowed, so callers
     * get no success signal.
     */
    public static void startActivitySafely(Context context, Intent intent, UserHandle user)
    {
        if (context == null)
        {
            Log.w(TAG, "start App Activity Safely. context is null!");
            return;
        }

        try
        {
            if (user == null || user.equals(Process.myUserHandle()))
            {
                Log.i(TAG, "start activity, intent = " + intent);
                context.startActivity(intent);
            }
            else
            {
                Log.i(TAG, "start activity for profile.");
                LauncherAppsManager.getInstance(context).startMainActivity(intent.getComponent(), user,
                        intent.getSourceBounds(), null);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "startActivitySafely error = " + e.getMessage());
        }
    }

    public static void openFreeformApp(String strPkg)
    {
        // setPackage limits delivery to that one package, and the target app's package name
        // travels in the OPEN_PKG extra.
        final Intent intent = new Intent("com.talletia.windowreply.openfreeformapp");
        intent.setPackage("com.talletia.windowreply");
        intent.putExtra("OPEN_PKG", strPkg);
        GameApplication.getAppContext().sendBroadcast(intent);
        Log.d(TAG, "start com.talletia.windowreply by broadcast. strPkg = " + strPkg);
    }

    public static void hideNavBar()
    {
        // No package is set, so any receiver registered for this action gets the broadcast.
        final Intent intentNvbar = new Intent();
        intentNvbar.setAction("com.talletia.nvbar.hide");
        GameApplication.getAppContext().sendBroadcast(intentNvbar);
        Log.d(TAG, "hidenvbar.");
    }

    /**
     * Reads the current charge from BatteryManager's capacity property, which is a percentage.
     */
    public static int getBatteryLevel()
    {
        BatteryManager batteryManager = (BatteryManager) GameApplication.getAppContext().getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isP725A02Device()
    {
        // Case-insensitive substring match on Build.PRODUCT: a product containing "p725a02" in any
        // case returns true.
        final String strModel = Build.PRODUCT.toUpperCase();
        if (strModel.contains("P725A02"))
        {
            return true;
        }
        return false;
    }

    public static void printVersionName(Context context) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pkgInfo != null) {
                String versionName = pkgInfo.versionName;
                Log.d(TAG, "The versionName of gamemode is " +versionName);
            }
        } catch (Exception ex) {
            Log.e(TAG,"printVersionName error, e = ", ex);
        }
    }

    /**
     * Returns true if either the legacy or the vendor property reads exactly "true"; a null from a
     * failed read counts as false.
     */
    public static boolean isWiFiMobileSupported() {
        String strPlatform = null;
        String strPlatformNew = null;
        boolean isEnabledWM = false;

        strPlatform = getSystemProperty("ro.feature.zte_feature_link_speedup");
        strPlatformNew = getSystemProperty("ro.vendor.feature.zte_feature_link_speedup");
        Log.d(TAG,"isSupportDualWiFi . strPlatform = " + strPlatform + ", strPlatformNew = " + strPlatformNew);

        if ("true".equals(strPlatform) || "true".equals(strPlatformNew)) {
            isEnabledWM = true;
        }

        Log.d(TAG,"isSupportWiFiMobile strPlatform = " + strPlatform + ", strPlatformNew = " + strPlatformNew + ", return isEnabledWM = " + isEnabledWM);

        return isEnabledWM;
    }

    /**
     * Reads the same two properties as isWiFiMobileSupported and applies the same "true" test.
     */
    public static boolean isWiFiWifiSupported() {
        String strPlatform = null;
        String strPlatformNew = null;
        boolean isEnabledWW = false;

        strPlatform = getSystemProperty("ro.feature.zte_feature_link_speedup");
        strPlatformNew = getSystemProperty("ro.vendor.feature.zte_feature_link_speedup");
        Log.d(TAG,"isSupportDualWiFi . strPlatform = " + strPlatform + ", strPlatformNew = " + strPlatformNew);

        if ("true".equals(strPlatform) || "true".equals(strPlatformNew)) {
            isEnabledWW = true;
        }

        Log.d(TAG,"isSupportWiFiMobile strPlatform = " + strPlatform + ", strPlatformNew = " + strPlatformNew + ", return isEnabledWW = " + isEnabledWW);

        return isEnabledWW;
    }

    /**
     * A BitmapDrawable yields its own bitmap. A NinePatchDrawable is drawn at its intrinsic size
     * into a new bitmap, using ARGB_8888 unless the drawable is opaque, in which case it uses
     * RGB_565. Any other drawable type returns null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof NinePatchDrawable)
        {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        Log.w(TAG, "bitmap is null.");
        return null;
    }

    /**
     * Builds a drop-shadow image from an icon's alpha channel, blurred with radius 20 in simple
     * mode or 35 otherwise, and filled with the matching colour resource. It returns null for a
     * null source or if any step throws.
     */
    public static Bitmap getShadowBitmap(Bitmap srcBitmap, boolean isSimple) {

        if (srcBitmap == null) {
            Log.e(TAG, "get Shadow Bitmap srcBitmap is null.");
            return null;
        }

        Bitmap retBitmap = null;
        try {
            Paint  ptShadow = new Paint();
            if (isSimple) {
                ptShadow.setColor(GameApplication.getAppContext().getColor(R.color.icon_shadpw_sim));
                BlurMaskFilter bmf = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
                ptShadow.setMaskFilter(bmf);
            } else {
                ptShadow.setColor(GameApplication.getAppContext().getColor(R.color.icon_shadpw_pro));
                BlurMaskFilter bmf = new BlurMaskFilter(35, BlurMaskFilter.Blur.NORMAL);
                ptShadow.setMaskFilter(bmf);
            }

            int[] offset = new int[2];
            // extractAlpha applies the paint's blur mask filter, so the result is larger than the
            // source by the blur extent; offset receives its position relative to the source.
            Bitmap ptBitmap = srcBitmap.extractAlpha(ptShadow, offset);
            Bitmap shadowBit = Bitmap.createBitmap(ptBitmap.getWidth(),ptBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas();
            canvas.setBitmap(shadowBit);
            // The alpha mask is drawn in the paint colour, 5 px lower, so the shadow falls below
            // the icon.
            canvas.drawBitmap(ptBitmap, 0, 5, ptShadow);
            // The intermediate mask is no longer needed once drawn, so its pixel memory is
            // released here.
            ptBitmap.recycle();
            retBitmap = shadowBit;
            } catch (Exception e) {
            Log.e(TAG, "get Shadow Bitmap error, e = ", e);
        }
        return retBitmap;
    }
    /**
     * Extracts up to 10 colours from the bitmap asynchronously and tints the card_picture_bg
     * drawable with the dominant swatch as the view's background. When no palette or swatch is
     * available, or generation throws, the view is hidden instead. The listener runs later, so the
     * view is changed after this method returns.
     */
    public static void setPaletteColor(Bitmap appBmp, View view)
    {
        if (appBmp == null) {
            Log.e(TAG, "set Palette Color bitmap is null.");
            return;
        }

        try {
            Palette.Builder builder = Palette.from(appBmp);
            builder.maximumColorCount(10);
            builder.generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    if (palette == null) {
                        view.setVisibility(View.GONE);
                        return;
                    }

                    Drawable background = GameApplication.getAppContext().getDrawable(R.drawable.card_picture_bg);

                    Palette.Swatch dominant = palette.getDominantSwatch();

                    if (dominant != null && background != null) {
                        background.setTint(dominant.getRgb());
                        view.setBackground(background);
                    } else {
                        Log.e(TAG, "set Palette Color dominant swatch is null.");
                        view.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "set Palette Color error, e = ", e);
            view.setVisibility(View.GONE);
        }
    }
}
