/*
 * Runs an enhancement settings page that shows one of three panes in a single layout: a main list,
 * a bluetooth stereo detail pane and a super touch detail pane. The layouts and detail switches
 * are kept in static fields, so the static switchMainEnhancementPane can be called from the nested
 * preference fragments and from title-row click listeners. Tapping an enabled bluetooth or super
 * touch switch in the main list opens its detail pane, and tapping a detail pane's title returns
 * to the main list. Whenever a pane is shown or a fragment resumes, its switches are set again
 * from the stored booleans, each read with false as the passed default. initViews must run first,
 * because switchMainEnhancementPane does nothing while any of the three pane layouts is null.
 */
package com.talletia.gamemode.ui.settingsfragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.ui.BasePrefFragment;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.mifavor.preference.SwitchPreferenceZTE;

/**
 * Professional settings 03 enhancement fragment.
 */
public class Settings03EnhancementFragment extends BaseSettingsFragment {
    /**
     * Shared by the nested fragment classes as well, so all their log lines carry the same tag.
     */
    private static final String TAG = "GameMode=Settings03EnhancementFragment";
    /**
     * The only values switchMainEnhancementPane acts on; any other value just logs a warning.
     */
    public static final int SHOW_MAIN_ENHANCEMENT = 0;
    private static final int SHOW_BT_ENHANCEMENT = 1;
    private static final int SHOW_ST_ENHANCEMENT = 2;
    /**
     * Static, so its value is shared by every instance; it is set only by
     * switchMainEnhancementPane and starts true before any pane switch.
     */
    private static boolean mIsEnhancementMain = true;
    /**
     * Static so the static pane switcher can reach them; initViews assigns them, and each later
     * call to it replaces them with the newest views.
     */
    private static LinearLayout mLLEnhancementMainLayout = null;
    private static LinearLayout mLLBtDetailLayout = null;
    private static LinearLayout mLLBtTitle = null;
    private static LinearLayout mLLStDetailLayout = null;
    private static LinearLayout mLLStTitle = null;
    /**
     * Set in the onCreate of GameModePreferenceFragBT and GameModePreferenceFragST; they stay null
     * until those fragments are created.
     */
    private static SwitchPreferenceZTE switchBTDetail = null;
    private static SwitchPreferenceZTE switchSTDetail = null;
    /**
     * False until the first onResume has run, so the main-pane refresh is skipped on the first
     * resume and done on every later one.
     */
    private boolean isNoFirst = false;

    /**
     * Whether the main enhancement pane is currently shown.
     *
     * @return true if the main pane is shown
     */
    public static boolean getIsMainEnhancement() {
        Log.d(TAG, "getIsMainEnhancement mIsEnhancementMain = " + mIsEnhancementMain);
        return mIsEnhancementMain;
    }

    /**
     * Shows the main, bluetooth or super touch pane and syncs its switches.
     *
     * @param isSwitch one of the SHOW_*_ENHANCEMENT values
     */
    public static void switchMainEnhancementPane(int isSwitch) {
        Log.w(TAG, "switch Main Enhancement Pane in. isSwitch = " + isSwitch);

        // Precondition: initViews has stored all three layouts; otherwise the call returns without
        // changing visibility or mIsEnhancementMain.
        if (null == mLLEnhancementMainLayout || null == mLLBtDetailLayout || null == mLLStDetailLayout) {
            Log.e(TAG, "switch Main Enhancement Pane mLLEnhancementMainLayout is null or "
                    + "mLLBtDetailLayout is null or mLLStDetailLayout is null.");
            return;
        }

        // Both flags are read before branching, although each branch uses at most one or two of
        // them.
        boolean isOpenBT = GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(),
                "key_bluetooth_stereo", false);
        boolean isOpenST = GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(),
                "key_super_touch", false);
        Log.d(TAG, "switch Main Enhancement Pane isOpenBT = " + isOpenBT + ", isOpenST = " + isOpenST);

        // Shows the main list, hides both detail panes and sets the main switches to the stored
        // values, so they match those values on return; for example, key_bluetooth_stereo true
        // leaves BasePrefFragment.switchBluetooth checked.
        if (SHOW_MAIN_ENHANCEMENT == isSwitch) {
            mLLEnhancementMainLayout.setVisibility(View.VISIBLE);
            mLLBtDetailLayout.setVisibility(View.GONE);
            mLLStDetailLayout.setVisibility(View.GONE);
            mIsEnhancementMain = true;
            // Null checks cover the case where the main preference fragment has not yet created
            // its switches.
            if (null != BasePrefFragment.switchBluetooth) {
                if (isOpenBT) {
                    BasePrefFragment.switchBluetooth.setChecked(true);
                } else {
                    BasePrefFragment.switchBluetooth.setChecked(false);
                }
            }
            if (null != BasePrefFragment.switchSuperTouch) {
                if (isOpenST) {
                    BasePrefFragment.switchSuperTouch.setChecked(true);
                } else {
                    BasePrefFragment.switchSuperTouch.setChecked(false);
                }
            }
            mLLEnhancementMainLayout.invalidate();
        } else if (SHOW_BT_ENHANCEMENT == isSwitch) {
            mLLEnhancementMainLayout.setVisibility(View.GONE);
            mLLBtDetailLayout.setVisibility(View.VISIBLE);
            mLLStDetailLayout.setVisibility(View.GONE);
            mIsEnhancementMain = false;
            if (null != switchBTDetail) {
                if (isOpenBT) {
                    switchBTDetail.setChecked(true);
                } else {
                    switchBTDetail.setChecked(false);
                }
            }
            mLLBtDetailLayout.invalidate();
        } else if (SHOW_ST_ENHANCEMENT == isSwitch) {
            mLLEnhancementMainLayout.setVisibility(View.GONE);
            mLLEnhancementMainLayout.invalidate();
            mLLBtDetailLayout.setVisibility(View.GONE);
            mLLStDetailLayout.setVisibility(View.VISIBLE);
            mIsEnhancementMain = false;
            if (null != switchSTDetail) {
                if (isOpenST) {
                    switchSTDetail.setChecked(true);
                } else {
                    switchSTDetail.setChecked(false);
                }
            }
            mLLStDetailLayout.invalidate();
        } else {
            Log.w(TAG, "switch Main Enhancement Pane isSwitch error.");
        }

        Log.w(TAG, "switch Main Enhancement Pane out.");
    }

    @Override
    protected void initViews() {
        // The three ids must exist in the layout from attachLayoutRes; the title rows are looked
        // up inside their own detail layout, so a missing detail layout would throw a
        // NullPointerException on the next lookup.
        mLLEnhancementMainLayout = findViewById(R.id.enhancement_main_layout);

        mLLBtDetailLayout = findViewById(R.id.bt_detail_layout);
        mLLStDetailLayout = findViewById(R.id.st_detail_layout);

        mLLBtTitle = mLLBtDetailLayout.findViewById(R.id.bt_title);
        // Detail panes start hidden; the call at the end of this method also hides them again.
        mLLBtDetailLayout.setVisibility(View.GONE);
        // The title row works as a back control that returns to the main list.
        mLLBtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings03EnhancementFragment.switchMainEnhancementPane(SHOW_MAIN_ENHANCEMENT);
            }
        });

        mLLStTitle = mLLStDetailLayout.findViewById(R.id.st_title);
        mLLStDetailLayout.setVisibility(View.GONE);
        mLLStTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings03EnhancementFragment.switchMainEnhancementPane(SHOW_MAIN_ENHANCEMENT);
            }
        });

        // Forces the main pane and syncs the main switches with the stored values on each view
        // setup.
        switchMainEnhancementPane(SHOW_MAIN_ENHANCEMENT);

        Log.d(TAG, "init Views out.");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume in. isNoFirst = " + isNoFirst);

        // Later resumes call the static refresh, which dereferences the main switches without null
        // checks, so the main preference fragment must already have created them.
        if (isNoFirst) {
            GameModePreferenceFrag.refreshPreference();
        }
        isNoFirst = true;

        Log.d(TAG, "onResume out. isNoFirst = " + isNoFirst);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.professional_settings_03enhancement;
    }

    /**
     * Empty placeholder fragment.
     */
    public static class SubFragment extends Fragment {
        /**
         * Adds nothing beyond the default Fragment creation.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Preferences of the bluetooth stereo detail pane.
     */
    public static class GameModePreferenceFragBT extends BasePrefFragment {
        /**
         * Loads the bluetooth detail preferences and publishes the switch through the static
         * switchBTDetail so the pane switcher can sync it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Log.w(TAG, "GameModePreferenceFragBT onCreate in.");

            addPreferencesFromResource(R.xml.games_setting_enhancement_bt);
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().
                    getString(R.string.key_bluetooth_stereo)));
            // The cast requires the preference for this key to be a SwitchPreferenceZTE; any other
            // type throws ClassCastException.
            switchBTDetail = (SwitchPreferenceZTE) findPreference(getResources().
                    getString(R.string.key_bluetooth_stereo));
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.w(TAG, "GameModePreferenceFragBT onResume in.");
            // Each resume sets the switch again from the stored value.
            refreshPreference();
        }

        /**
         * Unlike the super touch version this has no null check; it relies on onCreate having
         * assigned switchBTDetail.
         */
        private void refreshPreference() {
            Log.d(TAG, "GameModePreferenceFragBT refreshPreference in.");
            boolean isOpen = GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(),
                    "key_bluetooth_stereo", false);

            if (isOpen) {
                switchBTDetail.setChecked(true);
            } else {
                switchBTDetail.setChecked(false);
            }
            Log.d(TAG, "GameModePreferenceFragBT refreshPreference out. isOpen = " + isOpen);
        }
    }

    /**
     * Preferences of the super touch detail pane.
     */
    public static class GameModePreferenceFragST extends BasePrefFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Log.w(TAG, "GameModePreferenceFragST onCreate in.");

            // Same setup as the bluetooth fragment, for the super touch key and switchSTDetail.
            addPreferencesFromResource(R.xml.games_setting_enhancement_st);
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().
                    getString(R.string.key_super_touch)));
            switchSTDetail = (SwitchPreferenceZTE) findPreference(getResources().
                    getString(R.string.key_super_touch));
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.w(TAG, "GameModePreferenceFragST onResume in.");
            refreshPreference();
        }

        private void refreshPreference() {
            Log.d(TAG, "GameModePreferenceFragST refreshPreference in.");

            boolean isOpen = GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(),
                    "key_super_touch", false);

            // Skips the update when the switch was not found or not yet created.
            if (null != switchSTDetail) {
                if (isOpen) {
                    switchSTDetail.setChecked(true);
                } else {
                    switchSTDetail.setChecked(false);
                }

            }
            Log.d(TAG, "GameModePreferenceFragST refreshPreference out. isOpen = " + isOpen);
        }
    }

    /**
     * Preferences of the main enhancement pane.
     */
    public static class GameModePreferenceFrag extends BasePrefFragment {
        /**
         * Static so the static refreshPreference can reach it; assigned in onCreate.
         */
        private static SwitchPreferenceZTE switchBrightness = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Log.d(TAG, "GameModePreferenceFrag onCreate in.");

            // Loads the main list and stores the bluetooth switch in the shared BasePrefFragment
            // field read by the pane switcher and the click handler.
            addPreferencesFromResource(R.xml.games_setting_enhancement);
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().
                    getString(R.string.key_bluetooth_stereo)));
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().
                    getString(R.string.key_disallow_brightness)));
            switchBluetooth = (SwitchPreferenceZTE) findPreference(getResources().
                    getString(R.string.key_bluetooth_stereo));
            switchBrightness = (SwitchPreferenceZTE) findPreference(getResources().
                    getString(R.string.key_disallow_brightness));

            // The super touch switch is bound only when GameModeUtils.isP725A02Device() is true;
            // otherwise its preference is removed from the screen and switchSuperTouch is not
            // assigned here.
            if (GameModeUtils.isP725A02Device()) {
                bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().
                        getString(R.string.key_super_touch)));
                switchSuperTouch = (SwitchPreferenceZTE) findPreference(getResources().
                        getString(R.string.key_super_touch));
            } else {
                // Any exception while removing is logged and the screen stays as loaded.
                try {
                    PreferenceScreen screen = getPreferenceScreen();
                    Preference pf = screen.findPreference(getResources().
                            getString(R.string.key_super_touch));
                    Log.d(TAG, "remove screen = " + screen + ", preference = " + pf);
                    screen.removePreference(pf);
                } catch (Exception e) {
                    Log.e(TAG, "remove super touch error, e = ", e);
                }
            }
        }

        /**
         * When BaseSettingsFragment.isOpenGameMode is true, each switch is set from its stored
         * value and enabled; when false, the switches are only disabled and keep their checked
         * state. switchBluetooth and switchBrightness must be non-null, or this throws a
         * NullPointerException.
         */
        public static void refreshPreference() {
            Log.d(TAG, "GameModePreferenceFrag refreshPreference in. isOpenGameMode = "
                    + BaseSettingsFragment.isOpenGameMode);
            boolean isOpenBT;
            boolean isOpenBrightness;

            if (BaseSettingsFragment.isOpenGameMode) {
                isOpenBT = GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(),
                        "key_bluetooth_stereo", false);
                Log.d(TAG, "GameModePreferenceFrag key_bluetooth_stereo is " + isOpenBT);
                // The bluetooth summary follows the stored value: on text when true, off text when
                // false.
                if (isOpenBT) {
                    switchBluetooth.setChecked(true);
                    switchBluetooth.setSummary(GameApplication.
                            getAppContext().getResources().getString(
                            R.string.summary_bluetooth_stereo_on));
                } else {
                    switchBluetooth.setChecked(false);
                    switchBluetooth.setSummary(GameApplication.
                            getAppContext().getResources().getString(
                            R.string.summary_bluetooth_stereo_off));
                }

                isOpenBrightness = GameModeUtils.getBooleanOrDefault(GameApplication.
                        getAppContext(), "key_disallow_brightness", false);
                Log.d(TAG, "GameModePreferenceFrag key_disallow_brightness is " + isOpenBrightness);
                if (isOpenBrightness) {
                    switchBrightness.setChecked(true);
                } else {
                    switchBrightness.setChecked(false);
                }

                // Super touch is refreshed and enabled only when its switch exists.
                if (null != switchSuperTouch) {
                    boolean isOpenST = GameModeUtils.getBooleanOrDefault(GameApplication.
                            getAppContext(), "key_super_touch", false);
                    Log.d(TAG, "GameModePreferenceFrag key_super_touch is " + isOpenST);
                    if (isOpenST) {
                        switchSuperTouch.setChecked(true);
                        switchSuperTouch.setSummary(GameApplication.
                                getAppContext().getResources().getString(
                                R.string.summary_bluetooth_stereo_on));
                    } else {
                        switchSuperTouch.setChecked(false);
                        switchSuperTouch.setSummary(GameApplication.
                                getAppContext().getResources().getString(
                                R.string.summary_bluetooth_stereo_off));
                    }
                    switchSuperTouch.setEnabled(true);
                }

                switchBluetooth.setEnabled(true);
                switchBrightness.setEnabled(true);
            } else {
                switchBluetooth.setEnabled(false);
                switchBrightness.setEnabled(false);
                if (null != switchSuperTouch) {
                    switchSuperTouch.setEnabled(false);
                }
            }

            Log.d(TAG, "GameModePreferenceFrag refreshPreference out.");
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                             Preference preference) {
            // The click handler returns false for any key other than the bluetooth and super touch
            // keys.
            String strKey = preference.getKey();

            Log.d(TAG, "onPreferenceTreeClick click = " + strKey);

            // Opens a detail pane only when the switch exists and is enabled, so taps do nothing
            // while game mode is closed; the pane is switched before the click is passed on to the
            // superclass.
            if ((null != switchBluetooth)
                    && switchBluetooth.isEnabled() && (strKey.equals(getResources().
                    getString(R.string.key_bluetooth_stereo)))) {
                switchMainEnhancementPane(SHOW_BT_ENHANCEMENT);
                return super.onPreferenceTreeClick(preferenceScreen, preference);

            } else if ((null != switchSuperTouch)
                    && switchSuperTouch.isEnabled() && (strKey.equals(getResources().
                    getString(R.string.key_super_touch)))) {
                switchMainEnhancementPane(SHOW_ST_ENHANCEMENT);
                return super.onPreferenceTreeClick(preferenceScreen, preference);
            }

            return false;
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d(TAG, "GameModePreferenceFrag onResume in.");
            // Each resume syncs the main switches and their enabled state with the stored values
            // and the game mode flag.
            refreshPreference();
        }
    }
}
