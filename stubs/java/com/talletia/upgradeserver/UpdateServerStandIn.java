/*
 * The server binds a free loopback port chosen by the system (port 0), and stop() releases it.
 * check replies with status 200 even to a body it cannot parse or that lacks pkgName or
 * versionCode, giving resultCode -1, and the download context returns the same APK bytes for any
 * path under /download/.
 */
package com.talletia.upgradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app update server, on this machine. It offers one app version: a singleUpdate
 * POST (a JSON array whose first object holds pkgName and versionCode) is answered with that
 * version when the package matches and the asked versionCode is lower, else with "no update"; the
 * APK is served at the download URL that it gives, with its real size and MD5. The tests point the
 * app's ServerConfig.serverUrl at url().
 */
public class UpdateServerStandIn {
    private final HttpServer server;
    private final String pkgName;
    private final int versionCode;
    private final String version;
    private final String notes;
    private final byte[] apk;

    public UpdateServerStandIn(String pkgName, int versionCode, String version, String notes, byte[] apk)
            throws IOException {
        this.pkgName = pkgName;
        this.versionCode = versionCode;
        this.version = version;
        this.notes = notes;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/AppUpgradeServer/api/singleUpdate", this::check);
        server.createContext("/download/", exchange -> send(exchange, 200, this.apk));
        server.start();
    }

    /** The singleUpdate URL. */
    public String url() {
        return base() + "/AppUpgradeServer/api/singleUpdate";
    }

    private String base() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject response = new JSONObject();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject asked = new JSONArray(body).getJSONObject(0);
            boolean newer = pkgName.equals(asked.getString("pkgName")) && asked.getInt("versionCode") < versionCode;
            response.put("result", new JSONObject().put("resultCode", newer ? "1" : "0")
                    .put("resultMsg", newer ? "update" : "no update"));
            if (newer) {
                response.put("data", new JSONArray().put(new JSONObject()
                        .put("id", 1).put("iconURL", "").put("apkSize", apk.length)
                        .put("version", version).put("versionCode", versionCode)
                        .put("downloadURL", base() + "/download/" + pkgName + "-" + versionCode + ".apk")
                        .put("pkgName", pkgName).put("appName", pkgName).put("apkMD5", md5(apk))
                        .put("isNewInstall", false).put("isNotification", true).put("oneWordsAppDesc", "")
                        .put("releaseNotes", notes).put("status", 1).put("isNotificationInstall", true)));
            }
            answer = response.toString();
        } catch (JSONException e) {
            answer = "{\"result\":{\"resultCode\":\"-1\",\"resultMsg\":\"bad request\"}}";
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
