/*
 * Handles one broadcast action about IM app notifications. A cancel, which is the default when the
 * isCancel extra is missing, closes the IM pop window if it is showing. Any other notification
 * records a new-notification flag on the existing GameModeState, but only for two recognized
 * package names. The receiver never creates GameModeState; when none exists it only logs.
 */
package com.talletia.gamemode.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.mipop.pop.ImPopWindowManager;

/**
 * receive the push notification of im application
 */
public class GameImReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            Log.w("GameIm-Receiver", "ImReceiver, intent is null !!!");
            return;
        }
        String action = intent.getAction();
        if (action == null)
        {
            Log.w("GameIm-Receiver", "ImReceiver, action is null !!!");
            return;
        }
        String pkg = intent.getStringExtra("package");
        // Defaults to true, so a broadcast without this extra is treated as a cancel.
        boolean isCancel = intent.getBooleanExtra("isCancel", true);
        Log.i("GameIm-Receiver", "======== Im Receiver action = " + action + ", pkg = " + pkg
                + ", isCancel = " + isCancel);
        if ("com.talletia.gamemode.action.IM_NOTIFICATION".equals(action))
        {
            // a cancelled notification closes the pop window that is showing, and sets no flag
            if (isCancel)
            {
                if (ImPopWindowManager.isShowing())
                {
                    ImPopWindowManager.remove(GameApplication.getInstance());
                }
                return;
            }
            // Only an existing state is updated; when this is null the flag is dropped and only a
            // warning is logged.
            GameModeState gameModeState = GameModeState.getInstanceNoCreate();
            if (gameModeState != null)
            {
                // Only these two package names set a flag, each with value 1; any other package,
                // including a null one, is ignored without a log.
                if ("com.tencent.mobileqq".equals(pkg))
                {
                    gameModeState.setHasNewNotification("com.tencent.mobileqq", 1);
                }
                else if ("com.tencent.mm".equals(pkg))
                {
                    gameModeState.setHasNewNotification("com.tencent.mm", 1);
                }
            }
            else
            {
                Log.w("GameIm-Receiver", "Im Receiver gameModeState is null!");
            }
        }
    }
}
