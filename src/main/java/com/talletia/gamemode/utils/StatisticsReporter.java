/*
 * Lazily created singleton that sends usage events through the StatsSdk analytics client. The
 * constructor creates the client and hands init to a one-thread daemon executor; when init
 * finishes or fails, a message with what 1000 goes to the main-thread handler, which reports
 * GameAssistantIn, so creating the instance logs one entry. Public report methods map app actions
 * to event names, and sendEvent or sendEventWithParam fills and uploads one new EventLogger per
 * event, logging any error. reportAddAppsToAssistant keeps a date in the default preferences so it
 * reports at most once per local day.
 */
package com.talletia.gamemode.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.data.structure.ItemInfo;

import app.stats.StatsSdk;
import analytics.event.EventLogger;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class StatisticsReporter {
    private static final String TAG = "ZTEStatisticsUtils";
    /**
     * Written only inside getInstance while holding sLock.
     */
    private static StatisticsReporter sInstance;
    private static final Object sLock = new Object();
    private StatsSdk analytics = null;
    private Context context;

    /**
     * Bound to the main looper, whichever thread first calls getInstance.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 1000 is the only message code used; the constructor's init task sends it.
            if (1000 == msg.what) {
                StatisticsReporter.this.reportGameAssistantIn();
            }
        }
    };


    public static StatisticsReporter getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new StatisticsReporter();
            }
            return sInstance;
        }
    }

    private StatisticsReporter() {
        Runnable initializeRunner = new Runnable() {
            @Override
            public void run() {
                if (analytics != null)
                {
                    try
                    {
                        analytics.init(context, null, "YOUR_APP_ID");
                    } catch (Exception e)
                    {
                        Log.e(TAG, "init error:" + e);
                    }
                }
                // The message is sent even if init threw, so the entry event is still attempted.
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        };
        // context and analytics are set here, before the Runnable runs on the pool's thread.
        context = GameApplication.getAppContext();
        analytics = new StatsSdk(context);

        BasicThreadFactory.Builder threadFactoryBuilder = new BasicThreadFactory.Builder();
        threadFactoryBuilder
                .namingPattern("ZTEStatisticsUtils-schedule-pool-%d")
                .daemon(true);
        BasicThreadFactory threadFactory = threadFactoryBuilder.build();
        // The single pool thread is a daemon, so it does not keep the process alive.
        new ScheduledThreadPoolExecutor(1, threadFactory).execute(initializeRunner);
    }

    public void reportGameAssistantIn()
    {
        Log.d(TAG, "GameassistandIn");
        sendEvent("GameAssistantIn");
    }

    public void reportModifySetting(String eventName)
    {
        Log.d(TAG, "modifySettingEvent " + eventName);
        // Maps a preference key to an event name; for example, "key_block_calls" sends
        // "ModifyBlockCalls". Unknown keys send nothing.
        switch (eventName)
        {
            case "key_game_booster":
                sendEvent("ModifyGameBooster");
                break;
            case "key_network_optimizer":
                sendEvent("ModifyNetworkOptimizer");
                break;
            case "key_block_notification_x":
                sendEvent("ModifyBlockNotification");
                break;
            case "key_block_calls":
                sendEvent("ModifyBlockCalls");
                break;
            case "key_calls_hands_free":
                sendEvent("ModifyHandsFreeCalls");
                break;
            case "key_bluetooth_stereo":
                sendEvent("ModifyBluetoothStereo");
                break;
            case "key_disallow_brightness":
                sendEvent("ModifyDisallowBrightness");
                break;
            case "key_super_touch":
                sendEvent("ModifySuperTouch");
                break;
            case "key_keyboard_lock":
                sendEvent("ModifyKeyboardLock");
                break;
            case "key_gesture_lock":
                sendEvent("ModifyGestureLock");
                break;
            case "key_disable_game_sound":
                sendEvent("ModifyDisableGameSound");
                break;
            case "key_start_pop":
                sendEvent("ModifyStartPop");
                break;
            default:
                break;
        }
    }

    /**
     * Creates a fresh EventLogger for each event and uploads it at once; when analytics is null,
     * nothing is sent.
     */
    private void sendEvent(String eventName)
    {
        if (analytics != null)
        {
            try
            {
                Log.d(TAG, "sendEvent:" + eventName);
                EventLogger eventLogger = analytics.createEventLogger(context);
                eventLogger.addEvent(eventName);
                eventLogger.upload();
            } catch (Exception e)
            {
                Log.e(TAG, "sendEvent error:" + e);
            }
        }
    }

    public void reportStartGameFromAssistant(ItemInfo itemInfo)
    {
        if (itemInfo == null)
        {
            return;
        }
        String name = itemInfo.getName();
        Log.d(TAG, "setStartGameFromAssistantEvent " + name);

        sendEventWithParam("StartGameFromAssistant", "AppName", name);
    }

    public void reportStartGameOnGameMode(String pkgName, boolean isStart)
    {
        if (pkgName == null)
        {
            return;
        }

        // Only game starts are reported. A null package, isStart false, or an empty label (for
        // example, an uninstalled package) sends nothing.
        if (!isStart)
        {
            return;
        }

        String appName = GameModeUtils.getAppLabel(pkgName);
        if (appName != null && !appName.isEmpty())
        {
            sendEventWithParam("StartGameOnGameMode", "AppName", appName);
        }
    }

    private void sendEventWithParam(String eventName, String paramName, String paramValue)
    {
        if (analytics != null)
        {
            try
            {
                Log.d(TAG, "sendEvent:" + eventName + " key:" + paramName + " value:" + paramValue);
                EventLogger eventLogger = analytics.createEventLogger(context);
                eventLogger.addEvent(eventName);
                eventLogger.addParam(paramName, paramValue);
                eventLogger.upload();
            } catch (Exception e)
            {
                Log.e(TAG, "sendEvent error:" + e);
            }
        }
    }

    public void reportAddAppsToAssistant(List<ItemInfo> favoriteApps)
    {
        if (favoriteApps == null)
            return;
        // 判断当天是否报送过了
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // The year-month-day string of the device's local date is compared as text with the stored
        // string.
        String nowTime = LocalDate.now().format(dtf);
        String lastTime = GameModeUtils.getString(context, "AddAppToGameAssistantLastTime");

        Log.d(TAG, "setAddappToGameAssistantEvent lastTime:" + lastTime + " nowTime:" + nowTime);
        if (nowTime.equals(lastTime))
        {
            return;
        } else
        {
            // The date is stored before sending, so today counts as reported even if the uploads
            // fail.
            GameModeUtils.putString(context, "AddAppToGameAssistantLastTime", nowTime);
        }

        // 当天没报送避免重复报送则报送新加应用
        for (ItemInfo appinfo : favoriteApps)
            {
                // Sends one event per app in the list given, named after that app.
                String eventName = "AddAppToGameAssistant";
                sendEventWithParam(eventName, "AppName", appinfo.getName());
            }
    }
}
