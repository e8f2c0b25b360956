/*
 * Answers two capability checks from which packages are installed. Each result is cached in a
 * static int, where -1 means not yet known, 0 means no and 1 means yes. Only 1 counts as true.
 */
package com.talletia.gamemode.utils;

import android.util.Log;

public class GamePlatformUtils {
    private static int mIsHandsFreeCalls = -1;
    private static int mIsSelfClock = -1;

    public static boolean isHandsFreeCallsSupported() {
        if (1 == queryHandsFreeCallsState()) {
            return true;
        }
        return false;
    }

    public static boolean isSelfClockInstalled() {
        if (1 == querySelfClock()) {
            return true;
        }
        return false;
    }

    private static int queryHandsFreeCallsState() {
        int i = mIsHandsFreeCalls;
        if (-1 != i) {
            return i;
        }
        // The first dialer package takes priority: if it is installed, the cached answer is 0 even
        // when the second package is also present.
        if (GameModeUtils.isPackageInstalled("com.google.android.dialer")) {
            mIsHandsFreeCalls = 0;
            return 0;
        }
        // Stays -1 when neither dialer is installed, so the check runs again next time.
        if (GameModeUtils.isPackageInstalled("com.android.dialer")) {
            mIsHandsFreeCalls = 1;
        }
        Log.d("GamePlatformUtils", "IsSupportHandsFreeCalls,  mIsHandsFreeCalls = " + mIsHandsFreeCalls);
        return mIsHandsFreeCalls;
    }

    private static int querySelfClock() {
        int i = mIsSelfClock;
        if (-1 != i) {
            return i;
        }
        // Either clock package is enough. Unlike the dialer check, this one always caches 0 or 1
        // on its first call.
        if (GameModeUtils.isPackageInstalled("talletia.com.cn.alarmclock") || GameModeUtils.isPackageInstalled("com.android.deskclock")) {
            mIsSelfClock = 1;
        } else {
            mIsSelfClock = 0;
        }
        Log.d("GamePlatformUtils", "isSelfClockInstalled,  mIsSelfClock = " + mIsSelfClock);
        return mIsSelfClock;
    }
}
