package analytics.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.stats.DeviceInfo;
import app.stats.Logger;
import app.stats.util.StatsPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * 收集设备信息的方法
 * <p>Notes：</p>
 * <p>
 * 当前方法只建议由app.stats包下的其他类调用，请不要在其它包下的类中调用
 * </p>
 */
public class DeviceUtils {

    /**
     * 获取当前手机型号
     *
     * @return 手机型号
     */
    public static String getProductName() {
        String device = null;
        try {
            // getProperty falls back to "" when reflection fails.
            device = getProperty("ro.product.name", "").trim();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(device)) {
            // Falls back to Build.MODEL and then to "android", so the result is never empty.
            device = Build.MODEL;
            if (TextUtils.isEmpty(device)) {
                device = "android";
            }
        }
        return device;
    }

    /**
     * 获取当前手机SW版本
     *
     * @return SW版本,取不到时返回null
     */
    public static String getBuildVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            String temp = "";
            try {
                // Tries three properties in turn and returns the first non-empty one, or null.
                temp = (String) method.invoke(clazz, "ro.build.sw_internal_version");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (temp == null || temp.isEmpty()) {
                try {
                    temp = (String) method.invoke(clazz, "ro.build.inner.version");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (temp == null || temp.isEmpty()) {
                    try {
                        temp = (String) method.invoke(clazz, "ro.build.version.incremental");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (temp == null || temp.isEmpty()) {
                        return null;
                    }
                }
            }
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the wifi BSSID, or the WLAN MAC address on API 23 and above.
     *
     * @return the wifi BSSID or the wlan mac
     */
    public static String getWifiBssid(Context context) {
        String wifiBssid = "-1";
        try {
            // On API 23 and above this returns the MAC read from sysfs, or "" if it cannot be
            // read, instead of "-1".
            if (Build.VERSION.SDK_INT >= 23) {
               return getWlanMac();
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                // Stays "-1" when there is no BSSID or when anything throws.
                if (wifiInfo.getBSSID() != null) {
                    wifiBssid = wifiInfo.getBSSID();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiBssid;
    }

    /**
     * 获取当前MiFavor版本
     *
     * @return MiFavor版本,取不到时返回null
     */
    public static String getMiFavorVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);

            String temp = "";

            try {
                temp = (String) method.invoke(clazz, "ro.build.MiFavor_version");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (temp == null || temp.isEmpty()) {
                return null;
            }
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断当前是否为漫游状态
     *
     * @param context
     *            上下文信息
     * @return 是否漫游
     */
    public static boolean isRoaming(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Any failure, including a null network info, is caught and gives false.
            boolean roaming = mTelephonyManager.isNetworkRoaming();
            Logger.debug("roaming is " + roaming);
            if (activeNetInfo.isAvailable() && roaming) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Gets the session seconds.
     *
     * @return the session seconds
     */
    public static int getSessionSeconds() {
        // Truncated to int; baseTimeSeconds is compared against seconds.
        return (int) ((new Date().getTime() / 1000) - DeviceInfo.baseTimeSeconds);
    }

    /**
     * 判断系统的用户体验计划是否开启
     *
     * @param context
     *            上下文信息
     * @return 是否开启
     */
    public static boolean isUserExpSet(Context context) {
        // 设置用户体验计划，默认开启
        String isUserExpSetEnable = Settings.System.getString(context.getContentResolver(),
                "com.talletia.user.exp");
        Logger.debug("isUserExpSetEnable = " + isUserExpSetEnable);
        // A missing setting counts as enabled; anything other than "true" counts as disabled.
        if (isUserExpSetEnable == null || "true".equals(isUserExpSetEnable)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the property.
     *
     * @param key
     *            the key
     * @param defaultValue
     *            the default value
     * @return the property
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // Looks up get(String, String) through the runtime classes of the arguments, so a null
            // defaultValue makes the call fail and returns the default.
            value = (String) invokeStatic("android.os.SystemProperties", "get", key, defaultValue);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Invoke static.
     *
     * @param classFullName
     *            the class full name
     * @param methodName
     *            the method name
     * @param args
     *            the args
     * @return the object
     * @throws ClassNotFoundException
     *             the class not found exception
     * @throws IllegalAccessException
     *             the illegal access exception
     * @throws NoSuchMethodException
     *             the no such method exception
     * @throws InvocationTargetException
     *             the invocation target exception
     */
    public static Object invokeStatic(String classFullName, String methodName, Object... args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        return DeviceUtils.invokeMethod(Class.forName(classFullName), methodName, args);
    }

    /**
     * 是否出口版本
     * @param context
     *            上下文信息
     *
     * @return 是否出口版本
     */
    public static boolean isAbroadBranch(Context context) {
        String type = "ro.mifavor.custom";
        String val = SystemPropertyReader.getSystemProperty(context, type);
        // getSystemProperty returns "" on failure, never null, so this cannot throw on the call
        // result.
        if (val.equalsIgnoreCase("abroad")) {
            Logger.debug("isAbroadBranch val=" + val);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return
     *         true ： su binary found (root access)
     *         false： no root access
     */
    public static boolean hasRootAccess() {
        boolean root = false;
        // Only the two fixed su paths are checked.
        if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){
            root = false;
        } else {
            root = true;
            Logger.debug("have_root");
        }
        return root;
    }

    /**
     * Invoke method.
     *
     * @param clazz
     *            the clazz
     * @param methodName
     *            the method name
     * @param args
     *            the args
     * @return the object
     * @throws IllegalAccessException
     *             the illegal access exception
     * @throws NoSuchMethodException
     *             the no such method exception
     * @throws InvocationTargetException
     *             the invocation target exception
     */
    @SuppressWarnings("unchecked")
    protected static Object invokeMethod(Class<?> clazz, String methodName, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = null;
        if (args != null && args.length > 0) {
            Class[] classes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                // Method lookup uses runtime argument classes: a null argument throws, and
                // primitive parameters will not match boxed types.
                classes[i] = args[i].getClass();
            }
            method = clazz.getMethod(methodName, classes);
        } else {
            method = clazz.getMethod(methodName);
        }
        return method.invoke(null, args);
    }

    private static String getWlanMac() {
        try {
            // Truncated to 17 characters, the length of aa:bb:cc:dd:ee:ff. A shorter file throws
            // StringIndexOutOfBoundsException, which is not caught here.
            return readFile("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
        } catch (IOException e) {
            return "";
        }
    }
    /**
     * Gets the screen resolution.
     *
     * @param context
     *            the context
     * @return the screen resolution
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Read file input.
     *
     * @param filePath
     *            the file path
     * @return the string of file input
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private static String readFile(String filePath) throws IOException {
        StringBuffer fileContents = new StringBuffer(1000);

        BufferedReader in = new BufferedReader(new FileReader(filePath));
        try {
            char[] buf = new char[1024];
            int numRead = in.read(buf);
            while (numRead != -1) {
                fileContents.append(String.valueOf(buf, 0, numRead));
                numRead = in.read(buf);
            }
        } finally {
            in.close();
        }
        return fileContents.toString();
    }

    /**
     * 判断手机上的各种情况是否允许上传日志，只包括和手机相关的一些情况
     *
     * @param context
     *            上下文信息
     * @return true if upload is allowed
     */
    public static boolean canUpload(Context context) {

        // not allow upload anyway.
        if (StatsPrefs.getFlag(context, "ns", false)) {
            // already set to never upload, exit immediately.
            return false;
        }

        boolean sysEnable = StatsPrefs.isFollowSysUserExp(context);
        boolean appEnable = StatsPrefs.isFollowAppUserExp(context);

        // If following the system setting, that setting decides; otherwise the app setting
        // decides.
        if ((sysEnable && !DeviceUtils.isUserExpSet(context))
                || (!sysEnable && !appEnable)) {
            return false;
        }

        if (DeviceUtils.hasRootAccess() && !DeviceInfo.ALLOW_ROOT) {
            return false;
        }

        // Reads the system property through reflection each time this is called.
        if (DeviceUtils.isAbroadBranch(context)) {
            return false;
        }
        return true;
    }
}
