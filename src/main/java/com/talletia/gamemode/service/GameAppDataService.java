/*
 * A bound service that gives clients an AppDataManager binder for the game-mode option switches.
 * getAppDataList builds a new list on each call from fixed keys, resource titles and stored
 * preference flags. toggle first checks the key against a freshly built list, then stores the
 * value through GameModeUtils and passes it to GameModeManager as 1 or 0. The GameModeManager is
 * only looked up, never created, in onCreate, so if none exists yet, toggle calls are logged and
 * dropped.
 */
package com.talletia.gamemode.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeManager;
import com.talletia.gamemode.utils.GamePlatformUtils;
import com.talletia.gamemode.utils.GamePrefs;
import com.talletia.gamemode.utils.GameModeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * GameAppDataService
 */
public class GameAppDataService extends Service {

    private static final String TAG = "GameAppDataService";

    /**
     * May stay null for the service's whole lifetime, because getInstanceNoCreate does not create
     * a manager.
     */
    private GameModeManager mInstance = null;

    private GamePrefs preferences;

    /**
     * onBind
     *
     * @param intent 意图
     *
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate in.");
        super.onCreate();
        mInstance = GameModeManager.getInstanceNoCreate();
        // Must be set in onCreate, before any binder call, because buildAppDataList reads every
        // selected flag from it.
        preferences = GamePrefs.with("com.talletia.gamemode_preferences");
        Log.i(TAG, "onCreate out. the mInstance of GameModeManager is " + mInstance);
    }

    /**
     * The same Stub instance is returned to every client by onBind.
     */
    private Binder binder = new AppDataManager.Stub() {
        public List<AppDataItem> getAppDataList() {
            return GameAppDataService.this.buildAppDataList(GameAppDataService.this);
        }

        public void toggle(String key, boolean value) {
            Log.i(TAG, "toggle in. key = " + key + ", value = " + value);
            // Unknown keys return before anything is written, so only the keys that
            // buildAppDataList currently produces can be stored.
            if (!GameAppDataService.this.isListedKey(key)) {
                Log.w(TAG, "toggle ignored, unknown key = " + key);
                return;
            }
            if (mInstance != null) {
                Log.d(TAG, "call syncSwitchStatus in toggle.");
                GameModeUtils.putBoolean(GameAppDataService.this, key, value);
                // The boolean is passed on as an int: true becomes 1 and false becomes 0.
                mInstance.setNewNotification(GameAppDataService.this, key, value ? 1 : 0);
            } else {
                Log.e(TAG, "the mInstance of GameModeManager is null!!");
            }
        }
    };

    /**
     * Null keys are rejected. Because the list is rebuilt on every call, the hands-free key is
     * accepted only while isHandsFreeCallsSupported() is true.
     */
    private boolean isListedKey(String key) {
        if (key == null) {
            return false;
        }
        // Each check rebuilds the whole list, including resource and preference lookups, so its
        // result follows the current platform support.
        for (AppDataItem listed : buildAppDataList(this)) {
            if (key.equals(listed.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Yields eight items, or nine when hands-free calls are supported; the hands-free item sits
     * between super touch and keyboard lock. Every item is marked enabled.
     */
    private List<AppDataItem> buildAppDataList(Context context) {
        List<AppDataItem> appDataList = new ArrayList<>();
        AppDataItem item = new AppDataItem();
        item.setKey("key_game_booster");
        item.setTitle(context.getResources().getString(R.string.title_game_booster));
        // Selected mirrors the stored boolean under the same key that toggle writes.
        item.setSelected(preferences.getBoolean("key_game_booster"));
        item.setEnabled(true);
        appDataList.add(item);

        item = new AppDataItem();
        item.setKey("key_network_optimizer");
        item.setTitle(context.getResources().getString(R.string.title_network_optimizer));
        item.setSelected(preferences.getBoolean("key_network_optimizer"));
        item.setEnabled(true);
        appDataList.add(item);

        item = new AppDataItem();
        item.setKey("key_bluetooth_stereo");
        item.setTitle(context.getResources().getString(R.string.title_bluetooth_stereo));
        item.setSelected(preferences.getBoolean("key_bluetooth_stereo"));
        item.setEnabled(true);
        appDataList.add(item);

        item = new AppDataItem();
        item.setKey("key_disallow_brightness");
        item.setTitle(context.getResources().getString(R.string.title_disallow_brightness));
        item.setSelected(preferences.getBoolean("key_disallow_brightness"));
        item.setEnabled(true);
        appDataList.add(item);

        item = new AppDataItem();
        item.setKey("key_super_touch");
        item.setTitle(context.getResources().getString(R.string.title_super_touch));
        item.setSelected(preferences.getBoolean("key_super_touch"));
        item.setEnabled(true);
        appDataList.add(item);

        // Example: if support is false, the list has eight items and toggle rejects
        // key_calls_hands_free.
        if (GamePlatformUtils.isHandsFreeCallsSupported()) {
            item = new AppDataItem();
            item.setKey("key_calls_hands_free");
            item.setTitle(context.getResources().getString(R.string.title_calls_hands_free));
            item.setSelected(preferences.getBoolean("key_calls_hands_free"));
            item.setEnabled(true);
            appDataList.add(item);
        }
        item = new AppDataItem();
        item.setKey("key_keyboard_lock");
        item.setTitle(context.getResources().getString(R.string.title_key_lock));
        item.setSelected(preferences.getBoolean("key_keyboard_lock"));
        item.setEnabled(true);
        appDataList.add(item);

        item = new AppDataItem();
        item.setKey("key_gesture_lock");
        item.setTitle(context.getResources().getString(R.string.title_key_gesture));
        item.setSelected(preferences.getBoolean("key_gesture_lock"));
        item.setEnabled(true);
        appDataList.add(item);

        item = new AppDataItem();
        item.setKey("key_disable_game_sound");
        item.setTitle(context.getResources().getString(R.string.title_disable_game_sound));
        item.setSelected(preferences.getBoolean("key_disable_game_sound"));
        item.setEnabled(true);
        appDataList.add(item);
        return appDataList;
    }
}
