/*
 * Collects device, app and network facts and turns them into the metadata of an upgrade check:
 * fillRequestHeaders puts them onto an HttpURLConnection as headers, and composePostRequest builds
 * the JSON body. The constructor looks up this app's PackageInfo once, and the version getters
 * read it afterwards. The token header is an uppercase hex MD5 over product, device id, version
 * name, version code and the same timestamp sent in the timestamp header. Device and subscriber
 * ids come from the static fields when those are set and from TelephonyManager otherwise.
 */
package com.talletia.mifavor.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateParams {
    private final Context context;

    /**
     * Stays null when the package lookup fails, since the constructor only logs that case.
     */
    private PackageInfo packageInfo;

    /**
     * Set by UpdateManager.checkUpdate from the JSON request; while they stay null, the lookups
     * below query TelephonyManager on every call.
     */
    static String subscriberId;
    static String deviceId;

    UpdateParams(Context context) {
        this.context = context;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UpdateParam", "UpdateParam--NameNotFoundException");
            e.printStackTrace();
        }
    }

    private String getAppName() {
        return context.getApplicationInfo().name;
    }

    private String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private int getDpi() {
        int dpi;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Falls back to 0 when reading the display metrics throws.
        try {
            wm.getDefaultDisplay().getMetrics(metrics);
            dpi = metrics.densityDpi;
        } catch (Exception e) {
            Log.e("UpdateParam", "Exception", e);
            dpi = 0;
        }
        return dpi;
    }

    private String getProduct() {
        // Locale.US keeps the uppercasing independent of the device language, so rules such as the
        // Turkish dotless i do not change the value.
        return Build.PRODUCT.toUpperCase(Locale.US);
    }

    private String getModel() {
        return Build.MODEL.toUpperCase(Locale.US);
    }

    private String getBuildDisplay() {
        return Build.DISPLAY;
    }

    @SuppressLint("MissingPermission")
    private String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This local shadows the static deviceId; a null manager or a thrown exception leaves it
        // as the empty string.
        String deviceId = "";
        try {
            deviceId = (manager != null) ? manager.getDeviceId() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    private String getImsi() {
        if (subscriberId != null) {
            return subscriberId;
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        try {
            // A null manager or a thrown exception leaves the empty string.
            imsi = (manager != null) ? manager.getSubscriberId() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    private String getNetworkType() {
        // Because of this default the result is WIFI both when Wi-Fi is connected and when neither
        // network is; MOBILE comes back only when Wi-Fi is not connected and mobile is.
        String netType = "WIFI";
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A device without a radio of one kind has no NetworkInfo for it.
        NetworkInfo wifi = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo mobile = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi != null && wifi.isConnected()) {
            netType = "WIFI";
        } else if (mobile != null && mobile.isConnected()) {
            netType = "MOBILE";
        }
        return netType;
    }

    private String getPackageName() {
        return context.getPackageName();
    }

    private String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getTimestamp() {
        long ts = System.currentTimeMillis();
        // The pattern gives 17 digits running from year to milliseconds, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                Locale.getDefault());
        return sdf.format(ts);
    }

    private String getVersionName() {
        return packageInfo.versionName;
    }

    public void fillRequestHeaders(HttpURLConnection httpConn) {
        httpConn.setRequestProperty("imsi", getImsi());
        httpConn.setRequestProperty("imei", getDeviceId());
        httpConn.setRequestProperty("systemVersion", getSystemVersion());
        httpConn.setRequestProperty("fotaVersion", getBuildDisplay());
        httpConn.setRequestProperty("device", getProduct());
        httpConn.setRequestProperty("externalDevice", getModel());
        httpConn.setRequestProperty("dpi", String.valueOf(getDpi()));
        httpConn.setRequestProperty("clientLocale", getLanguage());
        httpConn.setRequestProperty("version", getVersionName());
        httpConn.setRequestProperty("versioncode", String.valueOf(getVersionCode()));
        // Read once so the timestamp header and the token use the same value; two separate
        // getTimestamp calls could differ by a millisecond or more.
        String timestamp = getTimestamp();
        httpConn.setRequestProperty("timestamp", timestamp);
        httpConn.setRequestProperty("token", computeToken(timestamp));
        httpConn.setRequestProperty("networkType", getNetworkType());
        // getNetworkType is queried a second time just for this log line.
        Log.d("UpdateParam", "getNetworkType:" + getNetworkType());
        httpConn.setRequestProperty("isRoot", getRootStatus());
    }

    public int getVersionCode() {
        return packageInfo.versionCode;
    }

    private String computeToken(String timestamp) {
        // A fixed prefix and five values are joined with underscores; the device id and version
        // parts are the same values sent in the imei, version and versioncode headers.
        return md5("ExampleAppupToken_" + getProduct() + "_" + getDeviceId() + "_"
                + getVersionName() + "_" + getVersionCode() + "_" + timestamp);
    }

    public String composePostRequest() {// 组成要传入的Json参数

        Log.i("UpdateParam", "composePostRequest enter.");

        try {
            // The body is a JSON array holding one object, for example
            // [{"appName":...,"country":"CN",...}]; any JSONException makes the method return the
            // empty string instead.
            JSONObject object = new JSONObject();

            JSONArray array = new JSONArray();
            object.put("appName", getAppName());
            object.put("pkgName", getPackageName());
            object.put("version", getVersionName());
            object.put("versionCode", getVersionCode());
            object.put("country", getCountry());
            object.put("operator", getOperator());
            object.put("device", getProduct());
            object.put("aliveUpdateChannel", getUpdateChannel());
            object.put("extraAttributes", getExtraAttributes());

            array.put(object);

            Log.v("UpdateParam", getAppName() + getVersionCode() + getUpdateChannel());
            return array.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("UpdateParam", "composePostRequest:" + e.toString());
        }
        return "";
    }

    // 字节数组转十六进制字符串
    private String toHex(byte[] byteArray) {
        final StringBuffer hexString = new StringBuffer();
        String strTmp;
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes ff and 10
            // becomes a, which is padded to 0a; every byte thus gives two uppercase digits, 32 in
            // all for an MD5 digest.
            strTmp = Integer.toHexString(byteArray[i] & 0xFF);
            if (strTmp.length() == 1) {
                strTmp = "0" + strTmp;
            }
            hexString.append(strTmp.toUpperCase());
        }
        return hexString.toString();
    }

    // md5算法
    private String md5(String source) {
        String md5str = null;
        try {
            md5str = source;
            // 获取摘要变化器实例，参数“MD5”是指定为md5算法
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要。
            messageDigest.update(md5str.getBytes("utf-8"));
            // 通过执行诸如填充之类的最终操作完成哈希计算
            byte[] byteArray = messageDigest.digest();
            md5str = toHex(byteArray);
        } catch (Exception e) {
            // 出错时返回原字符串
        }
        return md5str;
    }

    /**
     * This and the getters below return fixed values for the body and the isRoot header, whatever
     * the device.
     */
    private String getUpdateChannel() {
        return "default";
    }

    private String getCountry() {
        return "CN";
    }

    private String getExtraAttributes() {
        return "";
    }

    private String getOperator() {
        return "";
    }

    private String getRootStatus() {
        return "0";
    }
}
