/*
 * Builds the game-mode settings screen from the game_setting XML. It wires the rows to stored
 * flags, click handlers and other screens, and strips rows whose support checks fail. onCreate
 * inflates the screen, binds the switch rows through the base class, attaches click listeners, and
 * removes the update category and the hands-free, dual Wi-Fi, Wi-Fi-plus-mobile and super touch
 * rows when their checks fail. Each onResume calls refreshAllPreference, which copies the stored
 * flags read through GameModeUtils into switches and summaries and ends with
 * refreshPermissionPreference. onPreferenceTreeClick acts only on the gesture lock row, switching
 * the host SettingsActivity to its gesture pane.
 */
package com.talletia.gamemode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeState;
import com.talletia.gamemode.utils.GamePlatformUtils;
import com.talletia.gamemode.utils.FeatureSwitches;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.mifavor.preference.SwitchPreferenceZTE;
import com.talletia.mifavor.widget.AlertDialog;

/**
 * The host activity is expected to be a SettingsActivity, because onPreferenceTreeClick casts
 * getActivity to that type before switching panes.
 */
public class GamePrefFragment extends BasePrefFragment {

    private static final String TAG = "GameMode=SettingsPrefFragment";
    /**
     * Holds the application context from onCreate, and most flag reads and writes below go through
     * it. The fragment lifecycle runs onCreate before onResume, so it is set before
     * refreshAllPreference first uses it.
     */
    private Context mContext = null;
    /**
     * Rows kept as fields so onCreate can attach click listeners and adjust icons after looking
     * each one up once.
     */
    private Preference preBlockNotification = null;
    private Preference preBTStereo = null;
    private Preference preSuperTouch = null;
    private Preference preDualWifi = null;
    private Preference preWifiMoblie = null;
    private AlertDialog mDialog = null;
    /**
     * Intent actions passed unchanged to GameModeState.startSettingsActivity by the dual Wi-Fi and
     * Wi-Fi-plus-mobile rows.
     */
    private final String SETTINGS_ACTION_DUAL_WIFI = "zte.intent.action.DOUBLE_WIFI_SETTINGS";
    private final String SETTINGS_ACTION_WIFI_MOBILE = "zte.intent.action.DOUBLE_CHANNEL_SETTINGS";

    /**
     * Opens BluetoothStereoActivity. When the user comes back, onResume refreshes the stereo
     * summary from key_bluetooth_stereo.
     */
    private void onClickToBlueToothStereoActivity() {
        Log.i(TAG, "click to start onClickToBlueToothStereoActivity.");
        Intent intent = new Intent(getContext(), BluetoothStereoActivity.class);
        startActivity(intent);
    }

    /**
     * Opens SuperTouchActivity. Its summary is re-read from key_super_touch on the next onResume.
     */
    private void onClickToSuperTouchActivity() {
        Log.i(TAG, "click to start onClickToBlueToothStereoActivity.");
        Intent intent = new Intent(getContext(), SuperTouchActivity.class);
        startActivity(intent);
    }

    /**
     * Copies stored flags onto the screen. The switch block runs only while key_start_pop is
     * stored as true; otherwise the switches keep their current state. The summaries and the
     * permission check run on every call.
     */
    private void refreshAllPreference() {
        // If key_start_pop was never written, the default false skips the whole switch block.
        if (GameModeUtils.getBooleanOrDefault(mContext, "key_start_pop", false)) {
            final SwitchPreferenceZTE preGameBooster = (SwitchPreferenceZTE) this.findPreference(getResources()
                    .getString(R.string.key_game_booster));
            // The last argument of each getter is used when the flag was never stored. Booster,
            // network optimizer, hands-free and brightness default to on; block calls, keyboard
            // lock, gesture lock and game sound default to off.
            preGameBooster.setChecked(GameModeUtils.getBooleanOrDefault(mContext, "key_game_booster", true));
            final SwitchPreferenceZTE preNetworkOpt = (SwitchPreferenceZTE) this.findPreference(getResources()
                    .getString(R.string.key_network_optimizer));
            preNetworkOpt.setChecked(
                    GameModeUtils.getBooleanOrDefault(mContext, "key_network_optimizer", true));
            // call switch
            final SwitchPreferenceZTE preBlockCalls = (SwitchPreferenceZTE) this.findPreference(getResources()
                    .getString(R.string.key_block_calls));
            preBlockCalls.setChecked(
                    GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_block_calls",
                            false));

            // hands free calls default to true where supported
            if (GamePlatformUtils.isHandsFreeCallsSupported()) {
                // Looked up only when hands-free calls are supported, because onCreate removes
                // this row from its category otherwise.
                final SwitchPreferenceZTE preHandsFree = (SwitchPreferenceZTE) this.findPreference(getResources()
                        .getString(R.string.key_calls_hands_free));
                preHandsFree.setChecked(
                        GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(),
                                "key_calls_hands_free",
                                true));
            }

            final SwitchPreferenceZTE preDisableBright = (SwitchPreferenceZTE) this.findPreference(getResources()
                    .getString(R.string.key_disallow_brightness));
            preDisableBright.setChecked(
                    GameModeUtils.getBooleanOrDefault(mContext, "key_disallow_brightness", true));
            final SwitchPreferenceZTE preKeyboardLock = (SwitchPreferenceZTE) this.findPreference(getResources()
                    .getString(R.string.key_keyboard_lock));
            preKeyboardLock
                    .setChecked(GameModeUtils.getBooleanOrDefault(this.mContext, "key_keyboard_lock", false));
            final SwitchPreferenceZTE preGestureLock = (SwitchPreferenceZTE) this.findPreference(getResources()
                    .getString(R.string.key_gesture_lock));
            preGestureLock.setChecked(
                    GameModeUtils.getBooleanOrDefault(this.mContext, "key_gesture_lock", false));

            final SwitchPreferenceZTE preDisableGameSound =
                    (SwitchPreferenceZTE) this.findPreference(getResources()
                            .getString(R.string.key_disable_game_sound));
            preDisableGameSound.setChecked(
                    GameModeUtils.getBooleanOrDefault(this.mContext, "key_disable_game_sound", false));
            refreshRadioButton();
            Log.d(TAG, "refreshAllPreference out.");
        }

        // Summary of Bluetooth Stereo
        if (GameModeUtils.getBooleanOrDefault(mContext, "key_bluetooth_stereo", false)) {
            // No code in onCreate removes the stereo row, so it is looked up without a null check.
            // A stored true selects the on summary; false or a missing flag selects the off
            // summary.
            findPreference(getResources().getString(R.string.key_bluetooth_stereo)).setSummary(
                    getResources().getString(R.string.summary_bluetooth_stereo_on));
        } else {
            findPreference(getResources().getString(R.string.key_bluetooth_stereo)).setSummary(
                    getResources().getString(R.string.summary_bluetooth_stereo_off));
        }

        // The null guard is needed because onCreate removes the super touch row unless the
        // GameModeUtils device check passes. On other devices this block is skipped.
        if (null != findPreference(getResources().getString(R.string.key_super_touch))) {
            if (GameModeUtils.getBooleanOrDefault(mContext, "key_super_touch", false)) {
                findPreference(getResources().getString(R.string.key_super_touch)).setSummary(
                        getResources().getString(R.string.summary_bluetooth_stereo_on));
            } else {
                findPreference(getResources().getString(R.string.key_super_touch)).setSummary(
                        getResources().getString(R.string.summary_bluetooth_stereo_off));
            }
        }

        // Summary of notification blocking when game mode is on
        if (1 == GameModeUtils.getIntOrDefault(mContext, "key_block_notification_x", -1)) {
            // Only a stored value of exactly 1 shows the "all" summary. A missing key (default
            // -1), 0 or any other number shows the "specific" summary.
            findPreference(getResources().getString(R.string.key_block_notification)).setSummary(
                    getResources().getString(R.string.title_block_notification_all));
        } else {
            findPreference(getResources().getString(R.string.key_block_notification)).setSummary(
                    getResources().getString(R.string.title_block_notification_specific));
        }

        // The gesture lock summary depends on whether one specific package is installed. The row
        // is found by its literal key rather than by the string resource used elsewhere.
        if (GameModeUtils.isPackageInstalled("com.talletia.intellitext")) {
            this.findPreference("key_gesture_lock").setSummary(
                    getResources().getString(R.string.summary_gesture_lock_plus));
        } else {
            this.findPreference("key_gesture_lock").setSummary(
                    getResources().getString(R.string.summary_gesture_lock));
        }

        // Runs last, so a missing overlay permission overrides the start-pop and keyboard-lock
        // states just copied from storage.
        refreshPermissionPreference();

    }

    /**
     * Turns start pop and keyboard lock off, on screen and in storage, when game mode is on but
     * the app may not draw overlays. Because the stored key_start_pop also becomes false, the next
     * refreshAllPreference skips its switch block.
     */
    private void refreshPermissionPreference() {
        Log.d(TAG, "refreshPermissionPreference in.");
        Activity activity = getActivity();
        boolean gameMode = GameModeUtils.getBooleanOrDefault(mContext,
                "key_game_mode", false);
        // Nothing changes when the fragment has no activity, when overlays are allowed, or when
        // game mode is stored as off (the default).
        if (activity != null && !Settings.canDrawOverlays(activity) && gameMode) {
            final SwitchPreferenceZTE preStartPop = (SwitchPreferenceZTE) this.findPreference(getResources()
                    .getString(R.string.key_start_pop));
            preStartPop.setChecked(false);
            GameModeUtils.putBoolean(mContext, "key_start_pop", false);
            final SwitchPreferenceZTE preKeyboardLock = (SwitchPreferenceZTE) this.findPreference(getResources()
                    .getString(R.string.key_keyboard_lock));
            preKeyboardLock.setChecked(false);
            GameModeUtils.putBoolean(mContext, "key_keyboard_lock", false);
            Log.d(TAG, "refreshPermissionPreference: key keyboard lock and key start pop are unchecked.");
        }
        Log.d(TAG, "refreshPermissionPreference out.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate in.");
        super.onCreate(savedInstanceState);
        // Set before any lookup below, because refreshAllPreference and
        // refreshPermissionPreference read flags through this field.
        mContext = GameApplication.getAppContext();

        // Must come before every findPreference below, because the lookups search the screen this
        // call inflates.
        addPreferencesFromResource(R.xml.game_setting);
        // Game Mode
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_game_mode)));
        // Game booster
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_game_booster)));
        // Network optimizer
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_network_optimizer)));
        preBlockNotification = this.findPreference(getResources().getString(
                R.string.key_block_notification));
        preBlockNotification
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        customView();
                        // Returning false leaves the click unconsumed, so the framework still
                        // passes it on to onPreferenceTreeClick.
                        return false;
                    }
                });
        // The same alpha of 138 is set on the icons of the notification, stereo, super touch, dual
        // Wi-Fi and Wi-Fi-plus-mobile rows.
        preBlockNotification.getIcon().setAlpha(138);

        // Incoming calls
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_block_calls)));
        // Hands free calls
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_calls_hands_free)));
        // Bluetooth Stereo
        preBTStereo = this.findPreference(getResources().getString(R.string.key_bluetooth_stereo));
        preBTStereo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                onClickToBlueToothStereoActivity();
                return false;
            }
        });
        preBTStereo.getIcon().setAlpha(138);

        // Disallow brightness
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_disallow_brightness)));

        preSuperTouch = this.findPreference(getResources().getString(R.string.key_super_touch));
        preSuperTouch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                onClickToSuperTouchActivity();
                return false;
            }
        });
        preSuperTouch.getIcon().setAlpha(138);

        // Lock keyboard
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_keyboard_lock)));

        // Gesture Lock
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_gesture_lock)));
        // Disable game sound
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_disable_game_sound)));
        // Start pop
        this.bindPreferenceToValue(this.findPreference(getResources().getString(R.string.key_start_pop)));
        // With the feature switch off, the whole update category is removed from the screen. Any
        // exception is logged and the screen keeps the category.
        if (FeatureSwitches.isFeatureOff()) {
            try {
                PreferenceScreen screen =
                        (PreferenceScreen) this.getPreferenceScreen();
                PreferenceCategory category =
                        (PreferenceCategory) screen.findPreference(getResources()
                                .getString(R.string.update_version_category));
                Log.d(TAG, "remove screen = " + screen + ", prefCategory = " + category);
                screen.removePreference(category);
            } catch (Exception e) {
                Log.e(TAG, "remove update error, e = ", e);
            }
        }

        // Removes the hands-free row from its calls category; refreshAllPreference repeats the
        // same support check before touching that row. A null category makes removePreference
        // throw, and the catch logs it and leaves the row in place.
        if (!GamePlatformUtils.isHandsFreeCallsSupported()) {
            try {
                PreferenceScreen screen =
                        (PreferenceScreen) this.getPreferenceScreen();
                PreferenceCategory category =
                        (PreferenceCategory) screen.findPreference(getResources()
                                .getString(R.string.title_notification_call_items));
                Preference preference = screen.findPreference(getResources()
                        .getString(R.string.key_calls_hands_free));
                Log.d(TAG, "remove screen = " + screen + ", prefCategory = " + category
                        + ", preference = " + preference);
                category.removePreference(preference);
            } catch (Exception e) {
                Log.e(TAG, "remove hands free calls error, e = ", e);
            }
        }

        preDualWifi = this.findPreference(getResources().getString(R.string.key_dual_wifi_speedup));
        preDualWifi.getIcon().setAlpha(138);

        preWifiMoblie =
                this.findPreference(getResources().getString(R.string.key_wifi_mobile_speedup));
        preWifiMoblie.getIcon().setAlpha(138);

        // On Nougat or later, the dual Wi-Fi row opens system settings through GameModeState. On
        // older releases the row is removed from the optimize category instead, so it never
        // appears without a handler.
        if (GameModeUtils.isNougatOrLater) {
            preDualWifi.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            GameModeState.getInstanceNoCreate().startSettingsActivity(SETTINGS_ACTION_DUAL_WIFI);
                            return false;
                        }
                    });
        } else {
            try {
                PreferenceScreen screen = (PreferenceScreen) this.getPreferenceScreen();
                PreferenceCategory category = (PreferenceCategory) screen.findPreference(
                        getResources().getString(R.string.title_optimize_items));
                Preference preference = screen.findPreference(getResources().getString(
                        R.string.key_dual_wifi_speedup));
                Log.d(TAG, "remove screen = " + screen + ", prefCategory = " + category
                        + ", preference = " + preference);
                category.removePreference(preference);
            } catch (Exception e) {
                Log.e(TAG, "remove Dual Wi-Fi networks error, e = ", e);
            }
        }

        // Same pattern for the Wi-Fi-plus-mobile row, gated on
        // GameModeUtils.isWiFiMobileSupported: a click listener when supported, removal from the
        // optimize category otherwise.
        if (GameModeUtils.isWiFiMobileSupported()) {
            preWifiMoblie
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    GameModeState.getInstanceNoCreate()
                                            .startSettingsActivity(SETTINGS_ACTION_WIFI_MOBILE);
                                    return false;
                                }
                            });
        } else {
            try {
                PreferenceScreen screen =
                        (PreferenceScreen) this.getPreferenceScreen();
                PreferenceCategory category =
                        (PreferenceCategory) screen.findPreference(getResources()
                                .getString(R.string.title_optimize_items));
                Preference preference = screen.findPreference(getResources()
                        .getString(R.string.key_wifi_mobile_speedup));
                Log.d(TAG, "remove screen = " + screen + ", prefCategory = " + category
                        + ", preference = " + preference);
                category.removePreference(preference);
            } catch (Exception e) {
                Log.e(TAG, "remove Wi-Fi and mobile network error, e = ", e);
            }
        }
        // The super touch row stays only when the GameModeUtils device check passes. This removal
        // is why refreshAllPreference checks that row for null.
        if (!GameModeUtils.isP725A02Device()) {
            try {
                PreferenceScreen screen =
                        (PreferenceScreen) this.getPreferenceScreen();
                PreferenceCategory category =
                        (PreferenceCategory) screen.findPreference(getResources()
                                .getString(R.string.settings_enhancement));
                Preference preference = screen.findPreference(getResources()
                        .getString(R.string.key_super_touch));
                Log.d(TAG, "remove screen = " + screen + ", prefCategory = " + category
                        + ", preference = " + preference);
                category.removePreference(preference);
            } catch (Exception e) {
                Log.e(TAG, "remove super touch error, e = ", e);
            }
        }

        Log.d(TAG, "onCreate out.");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        final String key = preference.getKey();
        Log.d(TAG, "onPreferenceTreeClick click the key is " + key);

        // A detached fragment gives a null activity here, which fails the check below, so the
        // click returns false.
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        Preference gesturePre = this.findPreference("key_gesture_lock");
        // Only a click on the gesture lock row, while that row is enabled, switches the activity
        // to its gesture pane and then defers to the base handler. Every other click returns false
        // without calling super, so the base class never sees it.
        if (gesturePre != null) {
            if (gesturePre.isEnabled()) {
                if (key.equals(getResources().getString(R.string.key_gesture_lock)) && settingsActivity !=
                        null) {
                    settingsActivity.switchGesturePane(true);
                    return super.onPreferenceTreeClick(preferenceScreen, preference);
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume in.");
        // Runs on every resume, so values changed in BluetoothStereoActivity, SuperTouchActivity
        // or system settings appear when the user returns.
        refreshAllPreference();
        Log.d(TAG, "onResume out.");
    }
}
