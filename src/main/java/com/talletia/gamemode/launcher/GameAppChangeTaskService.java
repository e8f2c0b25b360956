/*
 * A started service that dispatches game-mode work from intents. An init intent initializes
 * GameModeState's manager and schedules the service to stop itself 3 seconds later. A
 * foreground-app-change intent instead hands a SwitchRunnable to GameModeState's loader thread.
 * The service puts itself in the foreground with a minimum-importance notification in onCreate and
 * again on each start. Stops run through mHandler: the delayed ExistTask posts stopSelf(mStartId)
 * to it, and a message whose what is -1 stops for the start id in arg1. onDestroy removes the
 * notification and its channel and shuts down the pool, and every start returns START_NOT_STICKY.
 */
package com.talletia.gamemode.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.utils.GameModeUtils;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class GameAppChangeTaskService extends Service
{
    /**
     * Static, so every SwitchRunnable created by any instance of this service receives the same
     * lock object.
     */
    private static final Object SWITCH_UI_LOCK = new Object();
    private SwitchRunnable mSwitchRunnable = null;
    /**
     * Holds at most one pending stop task; it is replaced on each init intent and shut down in
     * onDestroy.
     */
    private ScheduledThreadPoolExecutor mPool = null;

    /**
     * Updated on every start command; ExistTask reads it when it runs rather than when it was
     * scheduled, so the delayed stop uses the newest start id.
     */
    private int mStartId=-1;
    /**
     * Created while the service object is constructed on the main thread, so it is bound to the
     * main looper and the stopSelf calls it handles run there.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // stopSelf(int) stops only when the id matches the latest start, so a stop message
            // carrying an older id leaves the service running.
            if (msg.what == -1)
            {
                final int startId = msg.arg1;
                Log.w("GameAppChangeTaskService", "++++++++++++++ mHandler: stopSelf. startId = "+startId);
                stopSelf(startId);
            }
        }
    };


    private void startForegroundIfNecessary()
    {

        try
        {
            // The same id and channel id are used in removeNotificationIcon to cancel the
            // notification and delete the channel.
            int notificationId = 10003;
            String channelId = "GameAppChangeTaskService";
            NotificationChannel channel =
                    new NotificationChannel(channelId, "GameAppChangeTaskService",
                            NotificationManager.IMPORTANCE_MIN);
            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Re-creating a channel with an existing id updates it rather than adding a second
            // one, which lets this run on every start command.
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(GameAppChangeTaskService.this, channelId)
                    .setSmallIcon(R.drawable.game_pad)
                    .build();
            // Any exception while building or posting the notification is logged and swallowed, so
            // onCreate and onStartCommand continue either way.
            startForeground(notificationId, notification);
            Log.d("GameAppChangeTaskService",
                    "start Foreground If Necessary: call start Foreground end. Game App Change Task Service");
        }
        catch (Exception e)
        {
            Log.e("GameAppChangeTaskService", " start Foreground error, e = " + e.toString());
        }

    }




    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d("GameAppChangeTaskService", "onBind out.");
        return null;
    }


    @Override
    public void onCreate()
    {
        Log.d("GameAppChangeTaskService",
                "onCreate in. mLandspace = " + GameModeUtils.isLandscape(getApplicationContext()));
        super.onCreate();
        // Both singletons are obtained here so they exist before any start command uses them.
        GameModeManager.getInstance(GameApplication.getInstance());
        GameModeState.getGMManager(GameApplication.getInstance());
        startForegroundIfNecessary();
        Log.d("GameAppChangeTaskService", "onCreate out.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        mStartId = startId;
        Log.d("GameAppChangeTaskService", "onStartCommand in. intent = " + intent + ", flags = "
                + flags + ", mStartId = " + mStartId);
        startForegroundIfNecessary();
        // Returns without scheduling a stop or posting any work.
        if (intent == null)
        {
            Log.d("GameAppChangeTaskService", "onStartCommand intent is null ");
            return START_NOT_STICKY;
        }
        int targetMode = intent.getIntExtra("gm_fore_app_changed_switch", -1);
        int init = intent.getIntExtra("gm_init_data", -1);
        String appName = intent.getStringExtra("gm_fore_application");
        boolean appColdBoot = intent.getBooleanExtra("gm_fore_application_cold_boot", false);
        Log.d("GameAppChangeTaskService", "onStartCommand. targetMode = " + targetMode
                + ", init = " + init);
        // Example: targetMode -1 with init 0 is rejected here, while init 1 proceeds whatever
        // targetMode is, and init also wins over a valid targetMode.
        if (targetMode == -1 && init != 1)
        {
            Log.w("GameAppChangeTaskService", "onStartCommand operatorCode is -1 ");
            return START_NOT_STICKY;
        }
        if (init == 1)
        {
            GameModeState.getGMManager(GameApplication.getInstance())
                    .init(GameApplication.getInstance());
            // A second init within the 3 seconds cancels the pending stop, and the code below
            // starts a fresh 3-second countdown.
            if (mPool != null && !mPool.isShutdown())
            {
                mPool.shutdownNow();
                mPool = null;
                Log.d("GameAppChangeTaskService", "onStartCommand, shut down pool now.");
            }
            // stop the service after 3 seconds when only initializing
            ThreadFactory shutdownPool = new BasicThreadFactory.Builder()
                    .namingPattern("GameAppChangeTaskService-schedule-pool-%d")
                    .daemon(true).build();
            mPool = new ScheduledThreadPoolExecutor(1, shutdownPool);
            // ExistTask is used here only as a Runnable; it runs on the pool thread and passes the
            // stop to mHandler.
            mPool.schedule(new ExistTask(), 3, TimeUnit.SECONDS);
            Log.d("GameAppChangeTaskService", "onStartCommand, start schedule 3s.");
        }
        else
        {
            onForeAppChanged(targetMode, startId, appName, appColdBoot);
        }

        Log.d("GameAppChangeTaskService", "onStartCommand out.");
        return START_NOT_STICKY;
    }

    private void onForeAppChanged(int targetMode, int startId, String foreApplication,
            boolean coldLaunch)
    {
        Log.d("GameAppChangeTaskService",
                "onForeAppChanged in. targetMode =" + targetMode + ", startId = " + startId
                        + ", M_SWITCH_UI_LOCK = " + SWITCH_UI_LOCK);
        // A new runnable for each change; the field is simply overwritten and any earlier runnable
        // already posted is not cancelled.
        mSwitchRunnable = new SwitchRunnable(GameApplication.getInstance(), targetMode, startId, mHandler,
                foreApplication, coldLaunch, SWITCH_UI_LOCK);
        if (mSwitchRunnable != null)
        {
            // The switch work runs on GameModeState's loader thread, not on the main thread that
            // delivered onStartCommand.
            GameModeState.postToLoaderThread(mSwitchRunnable);
        }
        else
        {
            Log.e("GameAppChangeTaskService", "onForeAppChanged, mSwitchRunnable is null!!");
        }
        Log.d("GameAppChangeTaskService", "onForeAppChanged out. ");
    }

    private void removeNotificationIcon()
    {

        try
        {
            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                String id = "GameAppChangeTaskService";
                // Deleting the channel and cancelling the id mirror the values created in
                // startForegroundIfNecessary; failures are only logged.
                notificationManager.deleteNotificationChannel(id);
                notificationManager.cancel(10003);
                Log.d("GameAppChangeTaskService",
                        "remove Notification Icon. Game App Change Task Service");
            }
        }
        catch (Exception e)
        {
            Log.e("GameAppChangeTaskService", "remove Notification Icon error,  e = " + e.toString());
        }

    }



    /**
     * Delayed stop task scheduled by an init intent; it runs once, 3 seconds after being
     * scheduled, unless the pool is shut down first.
     */
    class ExistTask extends TimerTask
    {
        @Override
        public void run()
        {
            // The pool thread calls run, so the stop is posted to the main-thread handler instead
            // of being issued from the pool thread.
            mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.w("GameAppChangeTaskService", "++++++++++++++ ExistTask stopSelf. startId = "+mStartId);
                            stopSelf(mStartId);
                        }
                    });
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("GameAppChangeTaskService", "onDestroy in.");
        // Removes the foreground notification before removeNotificationIcon deletes its channel.
        stopForeground(true);
        Log.d("GameAppChangeTaskService", "stop Foreground true.");
        removeNotificationIcon();


        // Shuts down the pool so a pending stop task cannot fire after the service is destroyed.
        if (mPool != null && !mPool.isShutdown())
        {
            mPool.shutdownNow();
            mPool = null;
            Log.d("GameAppChangeTaskService", "onDestroy shut down pool now.");
        }
        Log.w("GameAppChangeTaskService", "onDestroy out.");
    }
}
