/*
 * Dims the screen and extends the dormant setting through GameModeState, then later puts both
 * back. backupAndClearBrightness must run before restoreBrightness, because the restore reads the
 * static backups that the first call leaves behind. These statics persist across calls.
 */
package com.talletia.gamemode.utils;

import android.util.Log;

import com.talletia.gamemode.launcher.GameModeState;

public class OffHangUpUtils {
    private static int backupBrightness = -1;
    private static int backupTimes = -1;
    private static boolean needRestoreAutoBrightness = false;

    public static void backupAndClearBrightness() {
        // With auto brightness on, only a flag is recorded and the manual level is not saved. The
        // restore then re-enables auto brightness instead of setting a level.
        if (GameModeState.getInstanceNoCreate().isAutoBrightness()) {
            GameModeState.getInstanceNoCreate().setAutoBrightness(false);
            needRestoreAutoBrightness = true;
        } else {
            backupBrightness = GameModeState.getInstanceNoCreate().getScreenBrightness(-1);
        }
        GameModeState.getInstanceNoCreate().setScreenBrightness(0);
        backupTimes = GameModeState.getInstanceNoCreate().getDormant();
        GameModeState.getInstanceNoCreate().setDormant(Integer.MAX_VALUE);
        GameModeState.getInstanceNoCreate().getDormant();
        Log.d("Game=OffHangUpUtils", "backup And Clear Brightness out, iBackupBrightness = " + backupBrightness + ", iBackupTimes = " + backupTimes);
    }

    public static void restoreBrightness() {
        Log.d("Game=OffHangUpUtils", "restore And Set Brightness out, isNeedRestoreAutoBrightness = " + needRestoreAutoBrightness + ", iBackupBrightness = " + backupBrightness);
        if (needRestoreAutoBrightness) {
            GameModeState.getInstanceNoCreate().setAutoBrightness(true);
            needRestoreAutoBrightness = false;
        } else {
            // A saved level of 0 or -1 (nothing read) is not applied. backupBrightness is not
            // reset afterwards, so it keeps its last saved value.
            if (backupBrightness > 0) {
                GameModeState.getInstanceNoCreate().setScreenBrightness(backupBrightness);
            } else {
                Log.d("Game=OffHangUpUtils", "the brightness of backup error, iBackupBrightness = " + backupBrightness);
            }
        }
        // Resetting to -1 means a second restore leaves dormant alone until the next backup.
        if (backupTimes > 0) {
            GameModeState.getInstanceNoCreate().setDormant(backupTimes);
            backupTimes = -1;
        }
        GameModeState.getInstanceNoCreate().getDormant();
    }
}
