/*
 * Shows the general settings page, whose preference fragments reflect the master switch and the
 * key_start_pop setting. The outer fragment's onResume first reloads isOpenGameMode through the
 * base class, then pushes that value into the start-pop switch. GameModeControlPreferenceFrag
 * keeps that switch in the static switchControl, so the outer fragment can refresh it without
 * holding the nested fragment. GameModePreferenceFrag mirrors the master flag onto its own switch.
 */
package com.talletia.gamemode.ui.settingsfragment;

import android.os.Bundle;
import android.preference.SwitchPreference;
import android.util.Log;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.ui.BasePrefFragment;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.mifavor.preference.SwitchPreferenceZTE;

public class Settings01GeneralFragment extends BaseSettingsFragment {

    private static final String TAG = "GameMode=Settings01GeneralFragment";
    /**
     * Set in GameModeControlPreferenceFrag.onCreate. refreshPreference uses it without a null
     * check, so that onCreate must run before any refresh.
     */
    public static SwitchPreferenceZTE switchControl;

    @Override
    protected void initViews() {
        Log.d(TAG, "init Views out.");
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.professional_settings_01general;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume in.");
        // Runs after super.onResume, so the refresh sees the master flag that was just read.
        GameModeControlPreferenceFrag.refreshPreference();
        Log.d(TAG, "onResume out.");
    }

    public static class GameModeControlPreferenceFrag extends BasePrefFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "onCreate in GameModeControlPreferenceFrag.");
            addPreferencesFromResource(R.xml.games_setting_control);
            bindColorPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_start_pop)));
            // Stored statically for refreshPreference, which is static and is also called from the
            // outer fragment.
            switchControl = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_start_pop));
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d(TAG, "onResume in GameModeControlPreferenceFrag.");
            refreshPreference();
        }


        /**
         * 初始化悬浮窗开关
         */
        public static void refreshPreference() {
            Log.d(TAG, "GameModeControlPreferenceFrag refreshPreference in, The total switch of GameMode is " +
                    isOpenGameMode);
            // key_start_pop defaults to true when it was never stored.
            boolean startPop = GameModeUtils.getBooleanOrDefault(GameApplication.getInstance(), "key_start_pop", true);
            // With the master switch on, the switch is enabled and its check follows
            // key_start_pop. With it off, the switch is only disabled and keeps whatever check it
            // had.
            if (isOpenGameMode) {
                switchControl.setEnabled(true);
                if (startPop) {
                    switchControl.setChecked(true);
                } else {
                    switchControl.setChecked(false);
                }
            } else {
                switchControl.setEnabled(false);
            }
            Log.d(TAG, "GameModeControlPreferenceFrag refreshPreference out, key_start_pop is "
                    + startPop + ", isChecked is " + switchControl.isChecked() + ", isEnabled is " + switchControl.isEnabled());
        }
    }

    /**
     * Holds the master switch from games_master_switch, whose check is set from isOpenGameMode on
     * each resume of this fragment.
     */
    public static class GameModePreferenceFrag extends BasePrefFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "onCreate in GameModePreferenceFrag.");
            addPreferencesFromResource(R.xml.games_master_switch);
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().getString(R.string.key_game_mode)));
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d(TAG, "onResume in GameModePreferenceFrag.");
            refreshPreference();
        }


        /**
         * 初始化总开关
         */
        private void refreshPreference() {
            Log.d(TAG, "GameModePreferenceFrag refreshPreference in. isOpenGameMode = " +
                    isOpenGameMode);
            // The cast is to SwitchPreferenceZTE, so the preference under key_game_mode must be
            // that subclass.
            SwitchPreference controlPreference = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_game_mode));
            // The check mirrors the static isOpenGameMode as last read by a BaseSettingsFragment
            // resume, not any value stored by this preference.
            if (isOpenGameMode) {
                controlPreference.setChecked(true);
            } else {
                controlPreference.setChecked(false);
            }
            Log.d(TAG, "GameModePreferenceFrag refreshPreference out. key_game_mode is " + isOpenGameMode +
                    ", the checked of controlPreference is " + controlPreference.isChecked());
        }
    }

}
