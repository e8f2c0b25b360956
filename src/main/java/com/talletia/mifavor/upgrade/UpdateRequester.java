/*
 * Performs the update check. sendRequest posts the JSON body from UpdateParams to the server URL
 * and reads the whole reply as text. parseCheckResult then turns that text into a CheckResult with
 * a numeric result code. IOExceptions and JSONExceptions are caught: a network error yields null,
 * which parses to -2, and unreadable or cancelled replies parse to -3. cancelled is volatile, so a
 * change made on another thread is seen by streamToString.
 */
package com.talletia.mifavor.upgrade;

import android.content.Context;
import android.net.Proxy;
import android.net.TrafficStats;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateRequester {
    private Context context;
    private UpdateManager manager;
    private volatile boolean cancelled = false;
    UpdateRequester(Context context, UpdateManager manager) {
        this.context = context;
        this.manager = manager;
    }



    /**
     * Each request tags the calling thread's traffic with its thread id for TrafficStats and uses
     * 30-second connect and read timeouts.
     */
    private static HttpURLConnection openConnection(String url, boolean useProxy) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection connection = null;
        if (useProxy) {
            connection = (HttpURLConnection) requestUrl.openConnection();
        } else {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if (proxyHost != null && proxyPort != -1) {
                connection = (HttpURLConnection) requestUrl.openConnection();
            } else {
                connection = (HttpURLConnection) requestUrl.openConnection();
            }
        }
        // TrafficStats apply tag
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        return connection;
    }




    /**
     * A null input gives -2 and a server "-1" gives -1; "0" and any unknown or missing code give
     * 0, and any JSONException gives -3. For "1", the first element of data is read. Every field
     * there except isNotificationInstall is required, so a missing field or an empty array also
     * gives -3.
     */
    static CheckResult parseCheckResult(String result) {
        // analyse check result
        CheckResult resultObj = new CheckResult();
        if (result == null) {
            resultObj.setResultCode(-2);// connection exception
            return resultObj;
        }
        JSONObject resultDetail;
        try {
            JSONObject response = new JSONObject(result);
            JSONObject resultInfo = response.getJSONObject("result");
            String returnResultCode = resultInfo.optString("resultCode");
            String resultMsg = resultInfo.optString("resultMsg");
            resultObj.setResultMsg(resultMsg);
            switch (returnResultCode) {
                case "1": // can update
                    JSONArray data = response.optJSONArray("data");
                    resultDetail = (JSONObject) data.get(0);
                    resultObj.setRecordId(resultDetail.getInt("id"));
                    resultObj.setIconUrl(resultDetail.getString("iconURL"));
                    resultObj.setApkSize(resultDetail.getInt("apkSize"));
                    resultObj.setVersion(resultDetail.getString("version"));
                    resultObj.setVersionCode(resultDetail.getInt("versionCode"));
                    resultObj.setDownloadUrl(resultDetail.getString("downloadURL"));
                    resultObj.setPkgName(resultDetail.getString("pkgName"));
                    resultObj.setAppName(resultDetail.getString("appName"));
                    resultObj.setApkMd5(resultDetail.getString("apkMD5"));
                    resultObj.setNewInstall(resultDetail.getBoolean("isNewInstall"));
                    resultObj.setNotification(resultDetail.getBoolean("isNotification"));
                    resultObj.setOneWordsAppDesc(resultDetail.getString("oneWordsAppDesc"));
                    resultObj.setReleaseNotes(resultDetail.getString("releaseNotes"));
                    resultObj.setStatus(resultDetail.getInt("status"));
                    // A missing isNotificationInstall counts as true, so the update is forced only
                    // when the key is explicitly false.
                    resultObj.setForceUpdate(!resultDetail.optBoolean("isNotificationInstall", true));
                    // isValidCode returns false for every code, so this branch always sets 1, and
                    // a forced update then overrides it with 2. For example, isNotificationInstall
                    // false gives 2, which dispatch reports as an available update.
                    if(isValidCode(resultObj.getVersionCode())){
                        resultObj.setResultCode(0);
                    } else {
                        resultObj.setResultCode(1);
                    }
                    if(resultObj.isForceUpdate()){
                        resultObj.setResultCode(2);
                    }
                    break;
                case "0": // can not update
                    resultObj.setResultCode(0);
                    break;
                case "-1":
                    resultObj.setResultCode(-1);// system error
                    break;
                default:
                    resultObj.setResultCode(0);
                    break;
            }
        } catch (JSONException e) {
            resultObj.setResultCode(-3);// response data error
            e.printStackTrace();
        }
        Log.d("UpdateUtils_NET", "resultCode:" + resultObj);
        return resultObj;
    }

    /**
     * Returns the reply text, or null after any IOException, including an error status, where
     * getInputStream throws. The connection is disconnected on every path. The Wi-Fi state is
     * passed to openConnection as its useProxy argument.
     */
    String sendRequest(Context context, String serverUrl) {
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        String result = null;
        UpdateParams params = new UpdateParams(this.context);
        String paramsString = params.composePostRequest();
        try {
            conn = openConnection(serverUrl, manager.isWifi(context));
            conn.setDoInput(true);
            conn.setDoOutput(true);// data post mode
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // set file type, character set, length, etc.
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");
            // Content-Length and the written body both come from getBytes() with the platform
            // charset, so the length matches what is sent.
            conn.setRequestProperty("Content-Length", String.valueOf(paramsString.getBytes().length));
            params.fillRequestHeaders(conn);

            // All headers must be set before this point, because request properties cannot change
            // once the connection is made.
            conn.connect();

            out = new DataOutputStream(conn.getOutputStream());
            out.write(paramsString.getBytes());
            Log.d("UpdateUtils_NET", "mParams:" + paramsString);
            out.flush();
            InputStream inputStream = conn.getInputStream();
            result = streamToString(inputStream);
        } catch (IOException e) {
            e.fillInStackTrace();
            Log.e("UpdateUtils_NET", "sendRequest", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Lines are joined without separators, which leaves a valid JSON reply valid. If cancelled is
     * set before or after reading, the text "cancel" is returned, and a read error returns an
     * empty string. parseCheckResult rejects both as invalid JSON, giving -3.
     */
    private String streamToString(InputStream is) {
        if(cancelled){
            return "cancel";
        }
        BufferedReader in = null;
        String result = "";
        try {
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String readLine;
            StringBuffer response = new StringBuffer(1024);
            while ((readLine = in.readLine()) != null) {
                response.append(readLine);
            }
            if(cancelled) {
                return "cancel";
            }
            result = response.toString();
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("UpdateUtils_NET", "streamToString", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns false for every version code.
     */
    private static boolean isValidCode(int versionCode) {
        return false;
    }
}
