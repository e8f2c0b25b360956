/*
 * Holds two static tables of string pairs, where each row pairs a package name with a fixed
 * display label.
 */
package com.talletia.gamemode.utils;

public class AppNameTable {
    public static final String[][] appLabels = {new String[]{"com.tencent.mm", "WeChat"}, new String[]{"com.tencent.mobileqq", "QQ"}, new String[]{"com.android.dialer", "Dailer"}};
    public static final String[][] messagingApps = {new String[]{"com.google.android.apps.messaging", "Messenger"}};
}
