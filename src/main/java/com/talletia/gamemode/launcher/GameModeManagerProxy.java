/*
 * Connects the game-mode launcher to a separate adapter service and pushes the stored game-mode
 * settings to it through the SysInterface binder proxy. The constructor binds the adapter service
 * and starts a second adapter service on the loader thread. Each setter forwards one setting key
 * to sysInterface and catches any failure. syncSettingToOutside is the single path that both
 * reports a setting and applies it while game mode is on. init replays every stored preference
 * through that path and then exports the game list on an I/O thread. sysInterface is shared state,
 * so init called before the binding completes is deferred through pendingInit and rerun from
 * onServiceConnected.
 */
package com.talletia.gamemode.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.gamemode.aidl.SysInterface;
import com.talletia.gamemode.data.db.FinalDb;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.user.UserProfile;
import com.talletia.gamemode.user.UserProfileManager;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.gamemode.utils.StatisticsReporter;
import com.talletia.mifavor.user.UserIdResolver;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

class GameModeManagerProxy extends GameModeManager {
    private static final String TAG = "GameModeManagerProxy";

    /**
     * Set by init when it runs before sysInterface exists, and cleared in onServiceConnected just
     * before init is rerun, so the deferred init runs once per connection.
     */
    private boolean pendingInit = false;

    /**
     * Holds the application context taken in the constructor; the deferred init and the lookups
     * through GameModeState and UserProfileManager use it instead of any caller's context.
     */
    private Context context;
    /**
     * Binder proxy for the adapter service, written only in onServiceConnected. While it is null,
     * every remote call below throws, and the surrounding catch logs the error and returns that
     * method's fallback value.
     */
    SysInterface sysInterface = null;

    /**
     * Tracks whether imReceiver is registered, so register and unregister each act at most once
     * per registration.
     */
    private boolean receiverRegistered = false;
    private GameImReceiver imReceiver = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "onServiceConnected() called");
            // asInterface can yield null, for example for a null binder, so the null check below
            // is needed before any remote call.
            sysInterface = SysInterface.SysInterfaceStub.asInterface(iBinder);
            if (sysInterface == null) {
                Log.i(TAG, "mSysInterface is null.");
            } else {
                Log.i(TAG, "mSysInterface isn't null.");

                // getShowOnOtherAppStatus() returns 0 only from a successful remote call. It returns -1 when
                // the call throws, so the show-on-other-app status is written only when the
                // service actually reports 0.
                if (getShowOnOtherAppStatus() == 0) {
                    Log.i(TAG, "set show on other application status.");
                    // Marks the launcher as shown over other apps, but only when the service
                    // reported 0, so a status already set is not written again.
                    setShowOnOtherAppStatus(1);
                }
            }

            // Run the initialization that was requested before the service was bound.
            if (pendingInit) {
                pendingInit = false;
                init(context);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only logs; sysInterface is not cleared here, so later calls still go through the old
            // proxy and any exception they raise is caught by each method.
            Log.w(TAG, "onServiceDisconnected() called");
        }
    };

    GameModeManagerProxy(Context context) {
        Log.i(TAG, "GameModeManagerProxy in.");
        // Keeps the application context rather than the caller's one, so the binding and the
        // stored reference are tied to the process lifetime.
        this.context = context.getApplicationContext();
        // Binding comes first; onServiceConnected fires later on the main thread, so sysInterface
        // is still null when the constructor returns.
        bindSysAdapter(this.context);
        startAdapterService();
        Log.i(TAG, "GameModeManagerProxy out.");
    }

    private void startAdapterService() {
        // Starting the adapter service is posted to the loader thread, so the constructor does not
        // wait on it; any failure is only logged.
        GameModeState.postToLoaderThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "initService run. start Game-ModeAdapter...");
                try {
                    Intent intent = new Intent();
                    // Uses an explicit package and class, which is a different service from the
                    // one bound in bindSysAdapter.
                    intent.setClassName("com.talletia.gamemode.adapter", "com.talletia.gamemode.adapter.GameModeAdapterService");
                    context.startService(intent);
                } catch (Exception e) {
                    Log.e(TAG, "initService error, e = " + e.toString());
                }

            }
        });
    }

    private void bindSysAdapter(Context context) {
        Log.d(TAG, "initSysAdapter in. ");

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.talletia.gamemode.adapter",
                    "com.talletia.gamemode.adapter.GameAdapterService"));
            intent.setAction("com.talletia.gamemode.adapter.GAME_ADAPTER_SERVICE");
            // BIND_AUTO_CREATE creates the service if it is not already running. The boolean
            // result is only logged; if it is false, onServiceConnected never runs, and a deferred
            // init stays pending.
            boolean res = context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "initSysAdapter out. bind service Game-AdapterService, res = " + res);

        } catch (Exception e) {
            Log.e(TAG, "initSysAdapter error, e = " + e.toString());

        }
    }

    @Override
    public int getSmartCastSwitch() {
        int status = 0;
        try {
            context.getContentResolver();
            // Reads WIFI_DISPLAY_ON with a default of 0 from the service; any failure, including
            // an unbound proxy, also yields 0.
            status = sysInterface.getSettingValue(2, "WIFI_DISPLAY_ON", 0);

        } catch (Exception e) {
            Log.e(TAG, "getSmartCastSwitch exception = ", e);
            status = 0;
        }

        return status;
    }

    public void setBlockNotification(int operation) {
        try {
            sysInterface.setGameSetting("key_block_notification_x", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmScreenNotification error operation");
        }
    }

    public void setBlockCalls(int operation) {
        try {
            sysInterface.setGameSetting("key_block_calls", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmBlockingCalls exception = " + e.toString());
        }
    }

    public void setSuperTouch(int operation) {
        try {
            sysInterface.setGameSetting("key_super_touch", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmSuperTouch exception = " + e.toString());
        }
    }

    public void setGestureLock(int operation) {
        try {
            sysInterface.setGameSetting("key_gesture_lock", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmGesture exception = " + e.toString());
        }
    }

    public void setGestureThreePinch(int operation) {
        try {
            sysInterface.setGameSetting("key_gesture_three_finger_pinch", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmGesture exception = " + e.toString());
        }
    }

    public void setGestureZPop(int operation) {
        try {
            sysInterface.setGameSetting("key_gesture_z_pop", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmGesture exception = " + e.toString());
        }
    }

    public void setGestureIntelliTouch(int operation) {
        try {
            sysInterface.setGameSetting("key_gesture_intelli_touch", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmGesture exception = " + e.toString());
        }
    }

    public void setGameMute(int operation) {
        try {
            sysInterface.setGameSetting("key_disable_game_sound", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmGameMute exception = " + e.toString());
        }
    }

    /**
     * Same key forwarding as the other setters, except that the third argument is 1 for the init
     * path and 0 otherwise, where the other setters pass -1.
     */
    void setDisallowBrightness(int operation, boolean isInit) {
        try {
            if (isInit) {
                sysInterface.setGameSetting("key_disallow_brightness", operation, 1);
            } else {
                sysInterface.setGameSetting("key_disallow_brightness", operation, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "gmGameMute exception = " + e.toString());
        }
    }

    public void setNetworkOptimizer(int operation) {
        Log.d(TAG, "gmNetworkOptimize operation = " + operation);
        try {
            sysInterface.setGameSetting("key_network_optimizer", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmNetworkOptimize exception = " + e.toString());
        }
    }

    public void setGameBooster(int operation) {
        Log.d(TAG, "gmAccelerateGame operation = " + operation);
        try {
            sysInterface.setGameSetting("key_game_booster", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmAccelerateGame exception " + e.toString());
        }
    }

    public void setBluetoothStereo(int operation) {
        try {
            sysInterface.setGameSetting("key_bluetooth_stereo", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmBluetoothStereo exception = " + e.toString());
        }

    }

    public void setCallsHandsFree(int operation) {
        try {
            sysInterface.setGameSetting("key_calls_hands_free", operation, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmCallsHandsFree exception = " + e.toString());
        }
    }


    /**
     * Compares two strings while treating null and empty as equal. For example, (null, "") and
     * (null, null) give true, ("", "a") gives false, and ("a", "a") gives true.
     */
    private boolean isSameValue(String oldValue, String newValue) {
        if (!TextUtils.isEmpty(oldValue)) {
            return oldValue.equals(newValue);
        } else {
            if (!TextUtils.isEmpty(newValue)) {
                // oldValue is null or empty here while newValue is not, so this comparison is
                // false in every case that reaches it.
                return newValue.equals(oldValue);
            }
        }

        return true;
    }

    /**
     * Gives key_block_notification_x a default of 2 when no stored int is found, shown by the -1
     * default, and writes that default back to preferences so later reads find it. The stored or
     * defaulted value is then synced like any other setting.
     */
    private void upgradeBlockNotificationKey(Context context) {
        Log.d(TAG, "upgraded block notification key in.");
        int operation = GameModeUtils.getIntOrDefault(context, "key_block_notification_x", -1);
        if (-1 == operation) {
            Log.i(TAG, "read key_block_notification_x failed, set it to display specific notifications(2).");
            GameModeUtils.putInt(context, "key_block_notification_x", 2);
            operation = 2;
        }


        syncSettingToOutside(context, "key_block_notification_x", operation);
    }

    /**
     * Always sends key and operation to the service first. It applies the matching local setter
     * only while getGameModeSwitch() reports 1. An empty key does nothing, and a key with no case only
     * logs.
     */
    void syncSettingToOutside(Context context, String key, int operation) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "syncWithOutside key is null ");
            return;
        }
        try {
            // The service is told about the setting first, whether or not game mode is on, so it
            // keeps the stored value even when nothing is applied now.
            sysInterface.syncSetting(key, operation);
        } catch (Exception e) {
            Log.e(TAG, "syncWithOutside exception = " + e.toString());
        }

        int curStatus = getGameModeSwitch();
        Log.i(TAG, "====++++==== syncWithOutside key = " + key + ", value = " + operation + ", curStatus = " + curStatus);
        // getGameModeSwitch() returns -1 when the remote value is missing, 0 when the call fails, and 1
        // while game mode is active. Only 1 applies the setting here.
        if (curStatus == 1) {
            // Map the setting key to its type, then apply the setting of that type.
            int configId;
            // For example, key "key_block_calls" with operation 1 maps to configId 3, and the
            // second switch then calls setBlockCalls(1), so the service receives syncSetting and
            // then setGameSetting for the same key.
            switch (key) {
                case "key_keyboard_lock":
                    configId = 7;
                    break;
                case "key_gesture_three_finger_pinch":
                    configId = 9;
                    break;
                case "key_block_notification_x":
                    configId = 2;
                    break;
                case "key_block_calls":
                    configId = 3;
                    break;
                case "key_game_booster":
                    configId = 0;
                    break;
                case "key_disable_game_sound":
                    configId = 12;
                    break;
                case "key_super_touch":
                    configId = 6;
                    break;
                case "key_gesture_intelli_touch":
                    configId = 11;
                    break;
                case "key_gesture_z_pop":
                    configId = 10;
                    break;
                case "key_bluetooth_stereo":
                    configId = 5;
                    break;
                case "key_calls_hands_free":
                    configId = 4;
                    break;
                case "key_disallow_brightness":
                    configId = 13;
                    break;
                case "key_network_optimizer":
                    configId = 1;
                    break;
                case "key_gesture_lock":
                    configId = 8;
                    break;
                default:
                    // Keys without a case, such as key_game_mode sent by init, reach the logging
                    // default below.
                    configId = -1;
                    break;
            }

            switch (configId) {
                case 0:
                    setGameBooster(operation);
                    break;
                case 1:
                    setNetworkOptimizer(operation);
                    break;

                case 2:
                    setBlockNotification(operation);
                    break;

                case 3:
                    setBlockCalls(operation);
                    break;
                case 4:
                    setCallsHandsFree(operation);
                    break;
                case 5:
                    setBluetoothStereo(operation);
                    break;

                case 6:
                    setSuperTouch(operation);
                    break;

                case 7:
                    // Case 7 forwards key_keyboard_lock through isModeEnabled, whose boolean
                    // result is ignored here.
                    isModeEnabled(operation);
                    break;

                case 8:
                    setGestureLock(operation);
                    break;
                case 9:
                    setGestureThreePinch(operation);
                    break;
                case 10:
                    setGestureZPop(operation);
                    break;
                case 11:
                    setGestureIntelliTouch(operation);
                    break;

                case 12:
                    setGameMute(operation);
                    break;
                case 13:
                    setDisallowBrightness(operation, false);
                    break;

                default:
                    Log.e(TAG, "key is error, will do nothing.");
                    break;
            }

        } else {
            Log.d(TAG, "syncWithOutside isn't in game mode, will do nothing. curStatus = " + curStatus);
        }
    }

    @Override
    public void setDataCallback(DataCallback dataCallback) {
        // getInstanceNoCreate does not create the state, so this relies on GameModeState having
        // been created earlier.
        GameModeState.getInstanceNoCreate().setDataCallback(dataCallback);
    }

    @Override
    public void refresh() {
        GameModeState.getInstanceNoCreate().initInApplication();
    }

    @Override
    public List<LauncherItem> getAllItems(boolean isGamemode) {
        List<LauncherItem> list = null;
        // Apps are first loaded from the launcher, and loading every app from the system is only a
        // fallback.
        list = GameModeState.getInstance(context).getLauncherAppInfo().loadAppsFromLauncher(context, isGamemode);

        // A null list or an empty list both fall back to the system list, so callers never get the
        // launcher's empty result.
        if ((null == list) || (0 == list.size())) {
            return GameModeState.getInstance(context).getLauncherAppInfo().loadAllAppsFromSystem(context, isGamemode);
        }
        return list;
    }
    @Override
    public boolean isLauncherComponent(ComponentName componentName) {
        return GameModeState.getInstance(context).getLauncherAppInfo().isGameApp(componentName);
    }

    /**
     * Writes key_keyboard_lock with the given status and returns true even when the remote call
     * fails.
     */
    @Override
    public boolean isModeEnabled(int status) {
        try {
            sysInterface.setGameSetting("key_keyboard_lock", status, -1);
        } catch (Exception e) {
            Log.e(TAG, "gmGameMute exception = " + e.toString());
        }

        return true;
    }

    @Override
    public boolean setShowOnOtherAppStatus(int status) {

        boolean isOnOtherApp;
        try {
            // Only a status of exactly 1 means shown over other apps; 0, -1 and any other value
            // send false.
            if (status == 1) {
                isOnOtherApp = true;
            } else {
                isOnOtherApp = false;
            }

            // Returns false only when this call throws, which includes the case where sysInterface
            // is still null.
            sysInterface.setShowOnOtherApp(context.getPackageName(), isOnOtherApp);
        } catch (Exception e) {
            Log.e(TAG, "setShowOnOtherAppStatus exception = " + e.toString());
            return false;
        }

        return true;
    }

    @Override
    public int getGameModeSwitch() {
        int total = -1;
        try {
            context.getContentResolver();
            // Defaults to -1 when the service has no value; a failed call gives 0, so callers
            // cannot tell a failure from game mode being off.
            total = sysInterface.getSettingValue(0, "GAME_MODE", -1);

        } catch (Exception e) {
            Log.e(TAG, "getGMTotalSwitch exception = " + e.toString());
            total = 0;
        }

        return total;
    }

    @Override
    public int getShowOnOtherAppStatus() {
        int status = -1;
        try {
            // -1 comes back both when the call fails and if the service itself returns -1;
            // onServiceConnected therefore acts only on 0.
            status = sysInterface.getShowOnOtherApp(context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "getShowOnOtherAppStatus exception" + e.toString());
            status = -1;
        }

        return status;
    }

    @Override
    public int getKeyLockStatus() {
        int currStatus = 0;
        try {
            // Reads game_mode_key_lock with a default of 0, and failures also give 0.
            currStatus = sysInterface.getSettingValue(1, "game_mode_key_lock", 0);
            Log.d(TAG, "get KeyLock Status currStatus = " + currStatus);

        } catch (Exception e) {
            Log.e(TAG, "get KeyLock Status e = " + e.toString());
            currStatus = 0;
        }

        return currStatus;
    }

    @Override
    public Drawable getIcon(Intent intent, UserHandle user) {
        // Both item lookups go through GameModeState.getInstance, which takes the stored
        // application context.
        return GameModeState.getInstance(context).getLauncherAppInfo().getAppIcon(intent, user);
    }

    @Override
    public LauncherItem getItemInfo(String packageName, UserHandle user) {
        return GameModeState.getInstance(context).getLauncherAppInfo().buildValidAppInfo(context, packageName, user);
    }

    /**
     * Checks whether the system theme or font has changed since the last check, and calls
     * onGameDataChanged once if either one has.
     */
    @Override
    public void cancelImVibrate() {
        Log.d(TAG, "checkDataIfNeedReload in.");

        // Without a GameModeState instance there are no cached preferences to compare, so the
        // check stops here.
        if (GameModeState.getInstanceNoCreate() == null) {
            Log.e(TAG, "checkThemeIfNeedChanged GameModeState is null , do nothing !");
            return;
        }

        String curSysThemeId = GameModeState.getThemeName();
        String theme = GameModeState.getInstanceNoCreate().getPreferences().getString("MiFavor_GM_current_theme", null);
        Log.d(TAG, "checkThemeIfNeedChanged curSysThemeId = " + curSysThemeId + ", cacheTheme = " + theme);
        boolean isChanged;
        // A theme change counts only when a theme was cached before. On the first run the cached
        // value is null, so isChanged is false, and the current theme id is then stored as the new
        // baseline.
        isChanged = !TextUtils.isEmpty(theme) && !isSameValue(curSysThemeId, theme);
        // The current values are saved whatever the result, so each change triggers a reload at
        // most once.
        GameModeState.getInstanceNoCreate().saveString("MiFavor_GM_current_theme", curSysThemeId);


        String curSysFontId = "persist.sys.font";
        String curSysFontPath = GameModeUtils.getSystemProperty(curSysFontId);
        String font = GameModeState.getInstanceNoCreate().getPreferences().getString("MiFavor_GM_current_font", null);
        // A font change counts only when the system font property is non-empty and differs from
        // the cached font. A first run with a font set counts as a change, because the cached null
        // differs from it.
        if (!TextUtils.isEmpty(curSysFontPath) && !isSameValue(curSysFontPath, font)) {
            isChanged = true;
        }
        GameModeState.getInstanceNoCreate().saveString("MiFavor_GM_current_font", curSysFontPath);

        if (isChanged) {
            GameModeState.getInstanceNoCreate().onGameDataChanged();
        }

        Log.d(TAG, "checkDataIfNeedReload out.");
    }

    /**
     * Exports the stored game items to the service as one list of flattened component names.
     */
    @Override
    public void release(Context context) {
        Log.d(TAG, "syncWithOutside IsGame in.");
        FinalDb finalDb = null;
        try {
            finalDb = FinalDb.create(context);
            List<ItemInfo> dataList = finalDb.findAll(ItemInfo.class);
            // A null result from findAll ends the export early; the finally block still closes the
            // database.
            if (dataList == null) {
                Log.e(TAG, "syncWithOutside IsGame no data to update ");
                return;
            }

            List<String> appList = new ArrayList<>();
            for (ItemInfo info : dataList) {
                ComponentName componentName = info.getComponentName();
                String flattenComponentName = componentName.flattenToString();
                // The serial id stored with each item is resolved to a user profile through the
                // stored application context.
                UserProfile userProfile = UserProfileManager.getInstance(this.context).getProfileBySerial(info.getUserId());
                // One item whose profile cannot be found ends the whole export, so setGameList is
                // not called for any item.
                if (userProfile == null) {
                    Log.e(TAG, "syncWithOutsideIsGame userHandleCompat is null!");
                    return;
                }
                UserHandle userHandle = userProfile.getHandle();
                int userId = UserIdResolver.getInstance().getUserId(userHandle);
                // Components of other users carry the user id as a suffix.
                if (0 != userId) {
                    String userIdSuffix = "/" + userId;
                    flattenComponentName += userIdSuffix;
                }
                appList.add(flattenComponentName);
            }

            Log.i(TAG, "++++++++++++++++++ syncWithOutside IsGame the size of dataList = " + appList.size());

            // The list goes to the service in one call; an exception here, or anywhere in the
            // loop, is logged and the database is still closed.
            sysInterface.setGameList(appList);

        } catch (Exception e) {
            Log.e(TAG, "syncWithOutside IsGame exception = " + e.toString());
        } finally {
            if (finalDb != null) {
                finalDb.close();
            }
        }

        Log.d(TAG, "syncWithOutside IsGame out.");
    }

    @Override
    public void setNewNotification(Context context, String key, int operation) {
        // The setting is synced first, and the statistics report runs afterwards whatever the
        // sync's outcome, because syncSettingToOutside catches its own errors.
        syncSettingToOutside(context, key, operation);

        StatisticsReporter.getInstance().reportModifySetting(key);
    }

    @Override
    public void init(final Context context) {
        Log.d(TAG, "initGMData in.");
        // Called before the binding completes, init only records pendingInit; onServiceConnected
        // reruns it later with the stored application context.
        if (sysInterface == null) {
            pendingInit = true;
            Log.w(TAG, "initGMData mSysInterface is null.");
            return;
        }

        // Preferences are upgraded before any key is read, so the reads below see the upgraded
        // keys.
        GameModeUtils.upgradePreferences(context);

        // Each boolean preference is sent as 1 or 0, and each key has its own default when absent:
        // true for the booster, network optimizer, brightness, call blocking, hands-free,
        // Bluetooth stereo and super touch, and false for the others.
        boolean booster = GameModeUtils.getBooleanOrDefault(context, "key_game_booster", true);
        int operation = booster ? 1 : 0;
        syncSettingToOutside(context, "key_game_booster", operation);

        boolean network = GameModeUtils.getBooleanOrDefault(context, "key_network_optimizer", true);
        operation = network ? 1 : 0;
        syncSettingToOutside(context, "key_network_optimizer", operation);

        upgradeBlockNotificationKey(context);

        boolean keyboard = GameModeUtils.getBooleanOrDefault(context, "key_keyboard_lock", false);
        operation = keyboard ? 1 : 0;
        syncSettingToOutside(context, "key_keyboard_lock", operation);

        boolean gestureLock = GameModeUtils.getBooleanOrDefault(context, "key_gesture_lock", false);
        operation = gestureLock ? 1 : 0;
        // When the gesture lock is on, only it is synced, and the three individual gestures are
        // skipped. They are synced only while the lock is off.
        if (operation != 0) {
            syncSettingToOutside(context, "key_gesture_lock", operation);
        } else {
            boolean threePinch = GameModeUtils.getBooleanOrDefault(context, "key_gesture_three_finger_pinch", false);
            operation = threePinch ? 1 : 0;
            syncSettingToOutside(context, "key_gesture_three_finger_pinch", operation);

            boolean zPop = GameModeUtils.getBooleanOrDefault(context, "key_gesture_z_pop", false);
            operation = zPop ? 1 : 0;
            syncSettingToOutside(context, "key_gesture_z_pop", operation);

            boolean intelliTouch = GameModeUtils.getBooleanOrDefault(context, "key_gesture_intelli_touch", false);
            operation = intelliTouch ? 1 : 0;
            syncSettingToOutside(context, "key_gesture_intelli_touch", operation);
        }

        boolean soundMute = GameModeUtils.getBooleanOrDefault(context, "key_disable_game_sound", false);
        operation = soundMute ? 1 : 0;
        syncSettingToOutside(context, "key_disable_game_sound", operation);

        boolean brightness = GameModeUtils.getBooleanOrDefault(context, "key_disallow_brightness", true);
        operation = brightness ? 1 : 0;
        syncSettingToOutside(context, "key_disallow_brightness", operation);

        boolean gameMode = GameModeUtils.getBooleanOrDefault(context, "key_game_mode", false);
        operation = gameMode ? 1 : 0;
        // key_game_mode has no case in syncSettingToOutside, so while game mode is on it is only
        // reported through syncSetting and is not applied.
        syncSettingToOutside(context, "key_game_mode", operation);

        boolean blockCalls = GameModeUtils.getBooleanOrDefault(context, "key_block_calls", true);
        operation = blockCalls ? 1 : 0;
        syncSettingToOutside(context, "key_block_calls", operation);

        boolean callsHandsFree = GameModeUtils.getBooleanOrDefault(context, "key_calls_hands_free", true);
        operation = callsHandsFree ? 1 : 0;
        syncSettingToOutside(context, "key_calls_hands_free", operation);

        boolean bluetoothStereo = GameModeUtils.getBooleanOrDefault(context, "key_bluetooth_stereo", true);
        operation = bluetoothStereo ? 1 : 0;
        syncSettingToOutside(context, "key_bluetooth_stereo", operation);

        boolean superTouch = GameModeUtils.getBooleanOrDefault(context, "key_super_touch", true);
        operation = superTouch ? 1 : 0;
        syncSettingToOutside(context, "key_super_touch", operation);

        Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // release runs on an I/O scheduler thread because it reads the database and
                    // calls the remote service; it catches its own exceptions, so onError is
                    // reached only by errors that escape it.
                    release(context);

                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });

        // Results are delivered on the main thread, where only completion and errors are logged
        // and the emitted value is ignored.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                        Log.d(TAG, "update, onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "update, onError", e);
                    }

                    @Override
                    public void onNext(Boolean value) {

                    }
                });

        Log.d(TAG, "initGMData out.");
    }

    public void registerImReceiver(Context context) {
        // The flag guards against registering a second receiver; while it is set, later calls do
        // nothing.
        if (!receiverRegistered) {
            imReceiver = new GameImReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talletia.gamemode.action.IM_NOTIFICATION");
            // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver for the IM
            // notification action.
            context.registerReceiver(imReceiver, filter, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
            Log.d(TAG, "+++++ register GameIm-Receiver out.");
        }
    }

    public void unregisterImReceiver(Context context) {
        try {
            if (receiverRegistered) {
                // The same context used for registering has to be passed here. If
                // unregisterReceiver throws, the exception is logged and the flag stays true.
                context.unregisterReceiver(imReceiver);
                receiverRegistered = false;
                imReceiver = null;
                Log.d(TAG, "+++++  unRegister GameIm-Receiver out.");
            }

        } catch (Exception e) {
            Log.e(TAG, "unRegisterImReceiver. e = " + e.toString());
        }

    }
}
