/*
 * Runs one upgrade check off the calling thread: it sends the request, parses the reply, passes a
 * reply whose result code counts as valid to saveUpdateInfo and sets the manager's state field to
 * 0. A caller's callback then gets the parsed result and, unless it is a VisitorCallback, the run
 * ends there. Otherwise, or with no callback, a dialog handler is built when the manager's context
 * is an Activity, and the manager is reset when it is not.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 文件名: UpdateThread
 */

public class UpdateThread extends Thread {

    private Context context;
    private UpdateRequester requester;
    private UpdateManager.UpdateCallback callback;
    private String serverUrl;


    public UpdateThread(Context context, UpdateRequester requester,
                        UpdateManager.UpdateCallback callback, String serverUrl) {
        this.context = context;
        this.requester = requester;
        this.callback = callback;
        this.serverUrl = serverUrl;
    }

    @Override
    public void run() {
        UpdateManager manager = UpdateManager.getInstance();
        String result = requester.sendRequest(context, serverUrl);
        CheckResult update = UpdateRequester.parseCheckResult(result);
        Log.d("UpdateUtils_UT", "ret:" + update);
        if (UpdateManager.isValidState(update.getResultCode())) {
            UpdateManager.saveUpdateInfo(context, result);
        }
        // State is cleared before the callback runs, so the callback already sees the check as
        // finished.
        manager.state = 0;
        if (callback != null) {
            callback.onResult(update);
            if (!(callback instanceof UpdateManager.VisitorCallback)) {
                return;
            }
        }
        Context activityCtx = manager.getContext();
        if (activityCtx instanceof Activity) {
            UpdateManager.DialogHandler handler = new UpdateManager.DialogHandler(update, (Activity) activityCtx, null);
            manager.handleCheckResult(handler);
        } else {
            Log.w("UpdateUtils_UT", "The dialog cannot be hold by non-activity");
            manager.reset();
        }
    }
}
