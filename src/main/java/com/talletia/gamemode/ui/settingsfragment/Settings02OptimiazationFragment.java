/*
 * Shows the optimisation settings page. It has game booster and network optimizer switches, plus
 * two entries that open system settings screens by intent action through GameModeState. The nested
 * GameModePreferenceFrag builds these from games_setting_optimization, removes each speed-up entry
 * whose GameModeUtils check fails, and keeps the rest in static fields. Its static
 * refreshPreference enables or disables every item according to the master flag and, when that
 * flag is on, sets the two switches from their stored values. The outer fragment triggers that
 * refresh on every resume except the first, after the base class has re-read the master flag.
 */
package com.talletia.gamemode.ui.settingsfragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeState;
import com.talletia.gamemode.ui.BasePrefFragment;
import com.talletia.gamemode.utils.ColorPreference;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.mifavor.preference.SwitchPreferenceZTE;

public class Settings02OptimiazationFragment extends BaseSettingsFragment {
    private static final String TAG = "GameMode=Settings02OptimiazationFragment";
    /**
     * False until the first onResume of this instance finishes, so a newly created outer fragment
     * skips its first refresh again.
     */
    private boolean isNoFirst = false;

    @Override
    protected void initViews() {
        Log.d(TAG, "init Views out.");
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.professional_settings_02optimiazation;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume in. isNoFirst = " + isNoFirst);
        // No refresh happens here on the first resume, because the nested fragment's onResume
        // calls refreshPreference itself. Later resumes refresh here using the master flag just
        // read by super.onResume.
        if (isNoFirst) {
            GameModePreferenceFrag.refreshPreference();
        }
        isNoFirst = true;
        Log.d(TAG, "onResume out. isNoFirst = " + isNoFirst);
    }


    public static class GameModePreferenceFrag extends BasePrefFragment {
        /**
         * Static so that the static refreshPreference can reach them; each nested onCreate
         * overwrites them.
         */
        private static SwitchPreferenceZTE switchBooster;
        private static SwitchPreferenceZTE switchOptimizer;
        /**
         * Set only when their entry is kept, and refreshPreference null-checks both.
         */
        private static ColorPreference preWifiMoblie;
        private static ColorPreference preDualWifi;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "GameModePreferenceFrag onCreate in.");
            addPreferencesFromResource(R.xml.games_setting_optimization);
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().getString(R.string.key_network_optimizer)));
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().getString(R.string.key_game_booster)));

            switchBooster = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_game_booster));
            switchOptimizer = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_network_optimizer));
            // The dual Wi-Fi entry is kept only when GameModeUtils.isNougatOrLater is true.
            if (GameModeUtils.isNougatOrLater) {
                preDualWifi = (ColorPreference) findPreference(getResources().getString(R.string.key_dual_wifi_speedup));
                preDualWifi.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Log.d(TAG, "click to open wifi Moblie.");
                        GameModeState.getInstanceNoCreate().startSettingsActivity("zte.intent.action.DOUBLE_WIFI_SETTINGS");
                        // Returning false leaves the click unconsumed, so the preference's default
                        // click handling still runs.
                        return false;
                    }
                });
            } else {
                // Otherwise the entry is removed from the screen; any exception during lookup or
                // removal is logged and the screen is left as it was.
                try {
                    PreferenceScreen preScreen = this.getPreferenceScreen();
                    Preference preferenceDualW = preScreen.findPreference(getResources().getString(R.string.key_dual_wifi_speedup));
                    Log.d(TAG, "remove screen = " + preScreen + ", preference = " + preferenceDualW);
                    preScreen.removePreference(preferenceDualW);
                } catch (Exception e) {
                    Log.e(TAG, "remove Dual Wi-Fi networks error, e = ", e);
                }
            }

            // Same keep-or-remove pattern for the Wi-Fi and mobile entry, based on
            // GameModeUtils.isWiFiMobileSupported.
            if (GameModeUtils.isWiFiMobileSupported()) {
                preWifiMoblie = (ColorPreference) findPreference(getResources().getString(R.string.key_wifi_mobile_speedup));
                preWifiMoblie.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Log.d(TAG, "click to open wifi Moblie.");
                        GameModeState.getInstanceNoCreate().startSettingsActivity("zte.intent.action.DOUBLE_CHANNEL_SETTINGS");
                        return false;
                    }
                });
            } else {
                try {
                    PreferenceScreen preScreen = this.getPreferenceScreen();
                    Preference preferenceWifiMob = preScreen.findPreference(getResources().getString(R.string.key_wifi_mobile_speedup));
                    Log.d(TAG, "remove screen = " + preScreen + ", preference = " + preferenceWifiMob);
                    preScreen.removePreference(preferenceWifiMob);
                } catch (Exception e) {
                    Log.e(TAG, "remove Wi-Fi and mobile network error, e = ", e);
                }
            }
            Log.d(TAG, "GameModePreferenceFrag onCreate out.");
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d(TAG, "GameModePreferenceFrag onResume in.");
            refreshPreference();
        }

        /**
         * Needs onCreate to have set switchBooster and switchOptimizer, which are used without a
         * null check. With the master flag on, each switch's check comes from its stored key
         * (default false), and the switches and any kept speed-up entries are enabled. With the
         * flag off, they are only disabled and keep their checks.
         */
        private static void refreshPreference() {
            Log.d(TAG, "GameModePreferenceFrag refreshPreference in. The total switch of GameMode is " +
                    isOpenGameMode);
            if (isOpenGameMode) {
                //初始化子开关
                boolean booster = GameModeUtils.getBooleanOrDefault(GameApplication.getInstance(), "key_game_booster", false);
                if (booster) {
                    switchBooster.setChecked(true);
                } else {
                    switchBooster.setChecked(false);
                }
                Log.d(TAG, "key_game_booster is " + booster + ", isChecked is " + switchBooster.isChecked());

                boolean navigation = GameModeUtils.getBooleanOrDefault(GameApplication.getInstance(), "key_network_optimizer", false);
                if (navigation) {
                    switchOptimizer.setChecked(true);
                } else {
                    switchOptimizer.setChecked(false);
                }
                Log.d(TAG, "key_network_optimizer is " + navigation + ", isChecked is " + switchOptimizer.isChecked());
                switchBooster.setEnabled(true);
                switchOptimizer.setEnabled(true);
                if (preDualWifi != null) {
                    preDualWifi.setEnabled(true);
                }
                if (preWifiMoblie != null) {
                    preWifiMoblie.setEnabled(true);
                }
            } else {
                switchBooster.setEnabled(false);
                switchOptimizer.setEnabled(false);
                if (preDualWifi != null) {
                    preDualWifi.setEnabled(false);
                }
                if (preWifiMoblie != null) {
                    preWifiMoblie.setEnabled(false);
                }
            }
            Log.d(TAG, "GameModePreferenceFrag refreshPreference out. ");
        }
    }

}
