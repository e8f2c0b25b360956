package com.talletia.gamemode.model.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Hands a task to the main thread and gives its result as a Future.
 */
public class WorkThreadPool {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Never wait on the returned Future from the main thread. The task only runs once the main
     * looper reaches it.
     */
    public <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        handler.post(future);
        return future;
    }
}
