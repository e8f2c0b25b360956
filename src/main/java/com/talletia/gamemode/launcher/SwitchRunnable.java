package com.talletia.gamemode.launcher;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.gamemode.mipop.FloatingWindowEntranceService;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.gamemode.utils.StatisticsReporter;

/**
 * The game-mode switch for the foreground app. Entering (target mode 1) registers the IM receiver,
 * reports a cold start of the game and shows the floating entrance when key_start_pop is on;
 * leaving takes them back. It runs under the lock that all switches share and always ends by
 * sending what = -1 with its start id, so that the service stops.
 */
class SwitchRunnable implements Runnable {
    private static final String TAG = "GameSwitchRunnable";
    private final Context app;
    private final int targetMode;
    private final int startId;
    private final Handler handler;
    private final String foreApplication;
    private final boolean coldLaunch;
    /**
     * Shared by all switches, so an enter and a leave never interleave.
     */
    private final Object lock;

    SwitchRunnable(Context app, int targetMode, int startId, Handler handler, String foreApplication,
            boolean coldLaunch, Object lock) {
        this.app = app;
        this.targetMode = targetMode;
        this.startId = startId;
        this.handler = handler;
        this.foreApplication = foreApplication;
        this.coldLaunch = coldLaunch;
        this.lock = lock;
    }

    @Override
    public void run() {
        synchronized (lock) {
            try {
                Log.d(TAG, "switch in. targetMode = " + targetMode + ", app = " + foreApplication);
                GameModeManagerProxy manager = GameModeState.getGMManager(app);
                boolean startPop = GameModeUtils.getBooleanOrDefault(app, "key_start_pop", true);
                // Any mode other than 1 is handled as leaving.
                if (targetMode == 1) {
                    manager.registerImReceiver(app);
                    StatisticsReporter.getInstance().reportStartGameOnGameMode(foreApplication, coldLaunch);
                    if (startPop) {
                        FloatingWindowEntranceService.sendShow(app, FloatingWindowEntranceService.class);
                    }
                } else {
                    manager.unregisterImReceiver(app);
                    if (startPop) {
                        FloatingWindowEntranceService.sendClose(app, FloatingWindowEntranceService.class);
                    }
                }
                // Runs only after the receiver and entrance changes succeed. If either throws,
                // this step is skipped.
                GameModeState.getInstance(app).clearProviderTask(targetMode);
            } catch (Exception e) {
                // The error is logged only, so the finally block still sends the stop message.
                Log.e(TAG, "switch error, e = ", e);
            } finally {
                // arg1 carries the start id, so the service stops only for this request. Sent on
                // success and on failure.
                handler.obtainMessage(-1, startId, 0).sendToTarget();
            }
        }
    }
}
