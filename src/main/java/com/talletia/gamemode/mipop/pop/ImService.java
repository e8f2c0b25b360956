/*
 * Foreground service that shows the message popup and closes it ten seconds after the latest
 * start. Each start with an intent renews the minimal-importance foreground notification. Unless
 * the ExitScreenOff extra is "yes", it also shows the popup from the Label and Icon extras and
 * restarts a one-thread timer. When the timer fires, ExitTask posts to the main handler, which
 * removes the popup and stops the service. onDestroy undoes everything: popup, foreground state,
 * notification channel and any pending timer.
 */
package com.talletia.gamemode.mipop.pop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.mipop.FloatingWindowEntranceService;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImService extends Service {
    private static final String TAG = "GameIm-Service";
    /**
     * Created while the service object is constructed, which Android does on the main thread, so
     * ExitTask's posts run there.
     */
    private Handler handler = new Handler();
    /**
     * Holds the pool for the pending exit; it is replaced on each shown popup and nulled whenever
     * it is shut down.
     */
    private ScheduledThreadPoolExecutor scheduler = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate in.");
        super.onCreate();
        // Goes foreground as soon as the service exists; onStartCommand repeats this for each
        // start that carries an intent.
        showForegroundNotification();
        Log.d(TAG, "onCreate out.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy in.");
        if (ImPopWindowManager.isShowing()) {
            ImPopWindowManager.remove(GameApplication.getInstance());
            Log.d(TAG, "remove im Im Pop Window.");
        }
        // stopForeground(true) drops the notification from the shade; removeForegroundNotification
        // then also deletes its channel.
        stopForeground(true);
        Log.d(TAG, "stop Foreground.");
        removeForegroundNotification();
        // shutdownNow cancels a still-pending ExitTask so it cannot later post a removal.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
            scheduler = null;
            Log.d(TAG, "shut down pool now.");
        }
        Log.d(TAG, "onDestroy out.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand in. intent = " + intent + ", flags = " + flags + ", startId = " + startId);
        // A null intent, as the system passes when restarting a sticky service, skips the
        // notification and the popup; only the hide request below runs.
        if (intent != null) {
            showForegroundNotification();
            String isExitScreenOff = intent.getStringExtra("ExitScreenOff");
            Log.d(TAG, "onStartCommand, isExitScreenOff = " + isExitScreenOff);
            // Any value other than the exact string "yes", including a missing extra, counts as a
            // request to show.
            if (isExitScreenOff == null || !isExitScreenOff.equals("yes")) {
                String label = intent.getStringExtra("Label");
                Bitmap icon = intent.getParcelableExtra("Icon");
                // If a popup is already up, show keeps it and ignores this label and icon, but the
                // timer below still restarts.
                ImPopWindowManager.show(getApplicationContext(), label, icon);
                // The old pool is shut down before a new one is made, so at most one exit is
                // pending and the ten seconds count from the latest start. Example: starts at 0 s
                // and 6 s close the popup at 16 s, not 10 s.
                if (scheduler != null && !scheduler.isShutdown()) {
                    scheduler.shutdownNow();
                    scheduler = null;
                    Log.d(TAG, "onStartCommand, shut down pool now.");
                }
                BasicThreadFactory namedThreadFactory = new BasicThreadFactory.Builder()
                        .namingPattern("ImService-schedule-pool-%d").daemon(true).build();
                scheduler = new ScheduledThreadPoolExecutor(1, namedThreadFactory);
                scheduler.schedule(new ExitTask(), 10, TimeUnit.SECONDS);
                Log.d(TAG, "onStartCommand, start schedule 10s.");
            }
        }
        // Runs for every start, including a null intent or an ExitScreenOff value of "yes".
        FloatingWindowEntranceService.sendHide(GameApplication.getInstance(), FloatingWindowEntranceService.class);
        Log.d(TAG, "onStartCommand out, hide control panel.");
        // Whatever start mode the superclass returns is passed through unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Extends TimerTask only to be a Runnable; the executor, not a Timer, runs it.
     */
    class ExitTask extends TimerTask {
        @Override
        public void run() {
            // Fires on the pool thread; window changes are posted to the main handler, where
            // isShowing is checked because a button may have closed the popup meanwhile.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "start to remove im pop window.");
                    if (ImPopWindowManager.isShowing()) {
                        ImPopWindowManager.remove(GameApplication.getInstance());
                        Log.d(TAG, "remove im Im Pop Window.");
                    }
                    // onDestroy leaves the foreground and removes the notification.
                    stopSelf();
                    // Nulling the pool here makes the onDestroy that follows stopSelf skip its own
                    // shutdown.
                    if (scheduler != null && !scheduler.isShutdown()) {
                        scheduler.shutdownNow();
                        scheduler = null;
                        Log.d(TAG, "shut down pool now in ExistTask.");
                    }
                }
            });
        }
    }

    /**
     * Deletes the "ImService" channel and cancels notification 10002, matching
     * showForegroundNotification; any exception is only logged.
     */
    private void removeForegroundNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel("ImService");
                notificationManager.cancel(10002);
                Log.d(TAG, "remove Notification Channel Im Service.");
            }
        } catch (Exception e) {
            Log.e(TAG, "delete Notification Icon error,  e = " + e.toString());
        }
    }

    /**
     * Creating a channel that already exists does not fail, so this can run on every start.
     */
    void showForegroundNotification() {
        try {
            Notification notification;
            NotificationChannel notificationChannel = null;

            notificationChannel = new NotificationChannel(
                    "ImService",
                    "ImService",
                    NotificationManager.IMPORTANCE_MIN);

            //创建渠道
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    notificationChannel);

            //向一个渠道上推送一个消息必须为其指定一个渠道id
            notification = new Notification.Builder(this, "ImService")
                    .setSmallIcon(R.drawable.game_pad).build();

            // Id 10002 must match the cancel in removeForegroundNotification; an exception from
            // startForeground is logged and swallowed.
            startForeground(10002, notification);
            Log.d(TAG, "start ForegroundIfNecessary: call start Foreground end ImService");

        } catch (Exception e) {
            Log.e(TAG, " start Foreground error, e = " + e.toString());
        }
    }
}
