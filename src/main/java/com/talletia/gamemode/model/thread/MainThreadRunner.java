/*
 * Queues runnables on the main looper; each runs later on the main thread, in posting order.
 */
package com.talletia.gamemode.model.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
