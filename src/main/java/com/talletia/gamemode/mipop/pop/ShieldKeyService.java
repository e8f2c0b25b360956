/*
 * Foreground service that keeps the key-lock overlay up for two seconds after each start. Every
 * onStartCommand renews the foreground notification and shows the overlay, which does nothing if
 * it is already up. It then replaces the Timer with one that fires TimeoutTask after 2000 ms. The
 * task posts to the main handler, which removes the overlay and stops the service. onDestroy
 * removes the overlay, the foreground state, the notification and its channel, and cancels the
 * timer.
 */
package com.talletia.gamemode.mipop.pop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeManager;

import java.util.Timer;
import java.util.TimerTask;

public class ShieldKeyService extends Service {
    private static final String TAG = "GameShieldKeyService";
    /**
     * Created during construction of the service, on the main thread, so TimeoutTask's posts run
     * there.
     */
    private Handler handler = new Handler();
    /**
     * The channel id, notification channel id and name share one string; the notification is built
     * on notificationChannelId and needs the channel created under channelId.
     */
    private String channelId = "ShieldKeyService";
    private String channelName = "ShieldKeyService";
    private String notificationChannelId = "ShieldKeyService";
    /**
     * Used both to start the foreground and to cancel the notification in
     * removeForegroundNotification.
     */
    private int notificationId = 10001;
    private Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate in.");
        // With a show-on-other-apps status of 0 this calls setShowOnOtherAppStatus(1) before the
        // service is set up.
        if (GameModeManager.getInstance(this).getShowOnOtherAppStatus() == 0) {
            Log.w(TAG, "set overlay permission.");
            GameModeManager.getInstance(this).setShowOnOtherAppStatus(1);

        }
        super.onCreate();
        showForegroundNotification();
        Log.d(TAG, "onCreate out.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy in.");
        if (ShieldKeyPopWindowManager.isShowing()) {
            ShieldKeyPopWindowManager.remove(getApplicationContext());
        }
        stopForeground(true);
        Log.d(TAG, "stop Foreground.");
        removeForegroundNotification();
        // Cancelling drops a TimeoutTask that has not fired yet.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Log.d(TAG, "onDestroy out.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand in. intent = " + intent + ", flags = " + flags + ", startId = " + startId);
        showForegroundNotification();
        // The overlay is shown before the timer restarts; a second start while it is up only
        // extends its time.
        ShieldKeyPopWindowManager.show(getApplicationContext());
        // Both branches end with a new Timer and one task due in 2000 ms; an existing Timer is
        // cancelled first, so only the newest start counts. Example: starts at 0 ms and 1500 ms
        // remove the overlay at about 3500 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimeoutTask(), 2000);
        } else {
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimeoutTask(), 2000);
        }
        Log.d(TAG, "onStartCommand out. start schedule 2s.");
        // Whatever start mode the superclass returns is passed through unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the Timer's own thread, which is why it posts to the handler instead of touching the
     * window directly.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Acted on through the main handler; Throwable is caught so a failed remove stops
            // nothing else.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "It's timeout, start to remove shield key pop window.");
                        ShieldKeyPopWindowManager.remove(getApplicationContext());
                    } catch (Throwable e) {
                        Log.w(TAG, "mTimerTask error, e = ", e);
                    }
                    // onDestroy leaves the foreground and removes the notification.
                    stopSelf();
                }
            });
        }
    }

    /**
     * Deletes the channel and cancels notificationId, matching showForegroundNotification; any
     * exception is only logged.
     */
    private void removeForegroundNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel(notificationChannelId);
                notificationManager.cancel(notificationId);
                Log.d(TAG, "remove Notification Channel ShieldKeyService.");
            }
        } catch (Exception e) {
            Log.e(TAG, "remove Notification Icon error,  e = " + e.toString());
        }
    }

    /**
     * Called from onCreate and again on every start; creating a channel that already exists does
     * not fail.
     */
    void showForegroundNotification() {
        try {
            Notification notification;
            // 设置一个 channel id ，并且为其设置一个名字
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            // 使用 NotificationManager 创建渠道
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);

            Notification.Builder bigIntentBuilder = new Notification.Builder(this, notificationChannelId)
                    .setSmallIcon(R.drawable.game_pad);

            notification = bigIntentBuilder.build();
            // An exception here, including one from startForeground, is logged and swallowed.
            startForeground(notificationId, notification);
            Log.d(TAG, "start Foreground IfNecessary: call start Foreground end Shield Key Service");
        } catch (Exception e) {
            Log.e(TAG, " start Fore ground error, e = " + e.toString());
        }
    }
}
