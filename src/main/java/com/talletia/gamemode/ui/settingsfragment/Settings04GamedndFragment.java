/*
 * Runs the game do-not-disturb settings screen, where one layout holds three panes: the main list,
 * gesture details and notification hiding. switchGesturePane shows exactly one of them and records
 * in mIsDndMain whether the main pane is up. Two nested preference fragments fill the main and
 * gesture panes. Their switches, the layouts and the radio buttons sit in static fields so that
 * static methods and the nested classes can reach them. The notification choice is saved as 1 or 2
 * under "key_block_notification_x" and passed on to GameModeManager when an instance exists.
 */
package com.talletia.gamemode.ui.settingsfragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeManager;
import com.talletia.gamemode.ui.BasePrefFragment;
import com.talletia.gamemode.utils.ColorPreference;
import com.talletia.gamemode.utils.GamePlatformUtils;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.mifavor.preference.SwitchPreferenceZTE;
import com.talletia.mifavor.widget.RadioButtonZTE;
import com.talletia.mifavor.widget.TextViewZTE;

/**
 * Gamemode support frag
 */
public class Settings04GamedndFragment extends BaseSettingsFragment {
    private static final String TAG = "GameMode=Settings04GamedndFragment";

    /**
     * Stays false until the first onResume finishes, so only the second and later resumes refresh
     * the main preference list from here.
     */
    private boolean isNoFirst = false;

    /**
     * Static pane layouts that switchGesturePane and the nested fragments read; they are null
     * until initViews and initHideNotification look them up.
     */
    private static LinearLayout mLLDNDMainLayout = null;
    private static LinearLayout mLLGestureDetailLayout = null;
    private static LinearLayout mLLHideNotificationLayout = null;
    /**
     * After setRadioButtonStatus or refreshBlockRadioButton runs, exactly one of these two radio
     * buttons is checked.
     */
    private static RadioButtonZTE mBlockAllRB = null;
    private static RadioButtonZTE mBlockPartRB = null;

    /**
     * Pane selectors for switchGesturePane; any other value leaves every pane's visibility as it
     * was.
     */
    private static final int SHOW_MAIN_VIEW = 1;
    private static final int SHOW_GESTURE_VIEW = 2;
    private static final int SHOW_NOTIFICATION_VIEW = 3;

    /**
     * Starts true and changes only in switchGesturePane: true for the main pane, false for the
     * other two.
     */
    private static boolean mIsDndMain = true;
    public static boolean getIsMaiDnd() {
        Log.d(TAG, "getIsMaiDnd mIsDndMain = " + mIsDndMain);
        return mIsDndMain;
    }

    /**
     * GameModePreferenceFragGesture.refreshPreference assigns the three gesture sub-switches, and
     * GameModePreferenceFrag.onCreate assigns switchGestureLock. switchGesturePane calls methods
     * on the sub-switches when it shows the gesture pane, so the gesture preference fragment must
     * have been created first.
     */
    private static SwitchPreferenceZTE switchThreeFinger = null;
    private static SwitchPreferenceZTE switchZPop = null;
    private static SwitchPreferenceZTE switchIntelliTouch = null;
    private static SwitchPreferenceZTE switchGestureLock = null;

    /**
     * Looks up the notification pane and wires its back title to the main pane. Clicks on both
     * radio buttons and both rows go to setRadioButtonStatus. It needs the inflated layout, so it
     * runs from initViews.
     */
    private void initHideNotification(){
        Log.i(TAG, "init Hide Notification in.");
        mLLHideNotificationLayout = findViewById(R.id.hide_notification_layout);

        // Hide notification view back click
        ((LinearLayout) mLLHideNotificationLayout.findViewById(R.id.hide_notification_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchGesturePane(SHOW_MAIN_VIEW);
            }
        });


        LinearLayout selectLayout = mLLHideNotificationLayout.findViewById(R.id.hide_notification_select_layout);
        RelativeLayout blockPartRL = selectLayout.findViewById(R.id.block_part_layout);
        RelativeLayout blockAllRL = selectLayout.findViewById(R.id.block_all_layout);
        mBlockAllRB = selectLayout.findViewById(R.id.block_all_RBZTE);
        mBlockPartRB = selectLayout.findViewById(R.id.block_part_RBZTE);
        TextView summaryView = selectLayout.findViewById(R.id.summary1);
        // The summary text depends on whether GamePlatformUtils reports the clock app as
        // installed.
        if(GamePlatformUtils.isSelfClockInstalled()){
            summaryView.setText(R.string.summary_block_notification_specific);
        }else{
            summaryView.setText(R.string.summary_block_notification_specific_minus);
        }

        if (null != mBlockAllRB) {
            mBlockAllRB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRadioButtonStatus(true);
                }
            });
        }

        if (null != mBlockPartRB) {
            mBlockPartRB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRadioButtonStatus(false);
                }
            });
        }

        // A whole row responds like its radio button: the part row passes false, which saves 2,
        // and the all row passes true, which saves 1.
        blockPartRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioButtonStatus(false);
            }
        });

        blockAllRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioButtonStatus(true);
            }
        });

        Log.i(TAG, "init Hide Notification out.");
    }

    /**
     * Reads the saved choice, using -1 when nothing is stored. Only 1 checks "block all"; any
     * other value, including -1 on a fresh install, checks "block part". It does nothing while the
     * radio buttons have not been looked up yet.
     */
    private static void refreshBlockRadioButton() {
        int status = GameModeUtils.getIntOrDefault(GameApplication.getAppContext(), "key_block_notification_x", -1);
        Log.d(TAG, "refresh block radio button  key = key_block_notification, value = " + status);
        if (null != mBlockAllRB && null != mBlockPartRB) {
            // 1 = block all, 2 = block part
            if (1 == status) {
                mBlockAllRB.setChecked(true);
                mBlockPartRB.setChecked(false);
            } else {
                mBlockAllRB.setChecked(false);
                mBlockPartRB.setChecked(true);
            }
        }
    }

    /**
     * true means block all. It sets both buttons opposite to each other, saves the value and then
     * sends the same key and value to GameModeManager. If getInstanceNoCreate returns null, only
     * the saved value changes and a warning is logged.
     */
    private void setRadioButtonStatus(Boolean isCheck){

        if (null != mBlockAllRB) {
            mBlockAllRB.setChecked(isCheck);
        }
        if (null != mBlockPartRB) {
            mBlockPartRB.setChecked(!isCheck);
        }

        // Uses the same encoding that refreshBlockRadioButton reads: 1 for all, 2 for part.
        if (isCheck) {
            GameModeUtils.putInt(GameApplication.getAppContext(), "key_block_notification_x", 1);
        } else {
            GameModeUtils.putInt(GameApplication.getAppContext(), "key_block_notification_x", 2);
        }

        GameModeManager gmInstance = GameModeManager.getInstanceNoCreate();
        if (null != gmInstance) {
            Log.i(TAG, "call syncSwitchStatus...");
            if (isCheck) {
                gmInstance.setNewNotification(GameApplication.getAppContext(),
                        "key_block_notification_x", 1);
            } else {
                gmInstance.setNewNotification(GameApplication.getAppContext(),
                        "key_block_notification_x", 2);
            }
        } else {
            Log.w(TAG, "gmInstance is null.");
        }
    }

    /**
     * It shows the pane chosen by showIdx and hides the other two. If any of the three layouts is
     * still null it only logs an error and does nothing else, so mIsDndMain keeps its old value.
     */
    public static void switchGesturePane(int showIdx) {
        Log.d(TAG, "switch Gesture Pane in, isShow = " + showIdx);
        if (null != mLLDNDMainLayout && null != mLLGestureDetailLayout && null != mLLHideNotificationLayout) {
            if(SHOW_MAIN_VIEW == showIdx) {
                mLLDNDMainLayout.setVisibility(View.VISIBLE);
                mLLGestureDetailLayout.setVisibility(View.GONE);
                mLLHideNotificationLayout.setVisibility(View.GONE);
                mIsDndMain = true;
            }else if(SHOW_GESTURE_VIEW == showIdx) {
                mLLDNDMainLayout.setVisibility(View.GONE);
                mLLGestureDetailLayout.setVisibility(View.VISIBLE);
                mLLHideNotificationLayout.setVisibility(View.GONE);
                mIsDndMain = false;

                // gesture sub-items are only enabled while the gesture lock is on
                if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_lock", false)) {
                    switchThreeFinger.setEnabled(true);
                    switchZPop.setEnabled(true);
                    switchIntelliTouch.setEnabled(true);
                } else {
                    switchThreeFinger.setEnabled(false);
                    switchZPop.setEnabled(false);
                    switchIntelliTouch.setEnabled(false);
                }

            }else if(SHOW_NOTIFICATION_VIEW == showIdx) {
                mLLDNDMainLayout.setVisibility(View.GONE);
                mLLGestureDetailLayout.setVisibility(View.GONE);
                mLLHideNotificationLayout.setVisibility(View.VISIBLE);
                mIsDndMain = false;
            }
            Log.d(TAG, "switch Gesture Pane out.");
        } else {
            Log.e(TAG, "mLLDNDMainLayout is null or " +
                    "mLLGestureDetailLayout is null or mLLHideNotificationLayout is null.");
        }

    }

    /**
     * Order matters here. Both layouts and the notification pane must be found before
     * switchGesturePane runs, because it needs all three non-null. Otherwise the first call to
     * show the main pane would do nothing.
     */
    @Override
    protected void initViews() {
        mLLDNDMainLayout = findViewById(R.id.dnd_main_layout);
        mLLGestureDetailLayout = findViewById(R.id.gesture_detail_layout);

        //Gesture Detail view back click
        ((LinearLayout) mLLGestureDetailLayout.findViewById(R.id.gesture_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchGesturePane(SHOW_MAIN_VIEW);
            }
        });

        initHideNotification();

        //default show main view
        switchGesturePane(SHOW_MAIN_VIEW);

        Log.d(TAG, "init Views out.");
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.professional_settings_04game_dnd;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume in. isNoFirst = " + isNoFirst);
        // The first resume skips this step because the nested fragment's own onResume already
        // refreshes its list.
        if(isNoFirst) GameModePreferenceFrag.refreshPreference();
        isNoFirst = true;
        Log.d(TAG, "onResume out. isNoFirst = " + isNoFirst);
    }

    /**
     * preference reference
     */
    public static class GameModePreferenceFrag extends BasePrefFragment {
        private static SwitchPreferenceZTE switchBlockCall = null;
        private static SwitchPreferenceZTE switchCallFree = null;
        private static SwitchPreferenceZTE switchKeyboardLock = null;
        private static SwitchPreferenceZTE switchDisableSound = null;
        private static ColorPreference preBlockNotification = null;

        public GameModePreferenceFrag() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be loaded from XML before any findPreference lookup below can
            // find them.
            addPreferencesFromResource(R.xml.games_setting_dnd);
            //bind value
            bindColorPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_block_calls)));
            bindColorPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_calls_hands_free)));
            bindColorPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_keyboard_lock)));
            bindColorPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_lock)));
            bindColorPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_disable_game_sound)));

            switchBlockCall = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_block_calls));
            switchCallFree = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_calls_hands_free));
            switchKeyboardLock = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_keyboard_lock));
            switchGestureLock = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_lock));
            switchDisableSound = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_disable_game_sound));

            preBlockNotification = (ColorPreference) findPreference(getResources().getString(R.string.key_block_notification));
            // Shows the notification pane and then sets the radio buttons from the saved value.
            // Returning false leaves the click to default handling.
            preBlockNotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.d(TAG, "enter to hide notification view.");
                    switchGesturePane(SHOW_NOTIFICATION_VIEW);
                    refreshBlockRadioButton();
                    return false;
                }
            });
            Log.d(TAG, "GameModePreferenceFrag onCreate out.");
        }

        /**
         * When isOpenGameMode is true, it sets four switches from saved booleans (default false)
         * and enables all six entries. Otherwise it disables the six entries and leaves their
         * checked state alone. It never sets the gesture lock's checked state. It needs onCreate
         * to have filled the static fields first.
         */
        public static void refreshPreference() {
            Log.d(TAG, "refreshPreference in. isOpenGameMode =" + isOpenGameMode);
            if (isOpenGameMode) {
                if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_block_calls", false)) {
                    switchBlockCall.setChecked(true);
                } else {
                    switchBlockCall.setChecked(false);
                }

                if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_calls_hands_free", false)) {

                    switchCallFree.setChecked(true);
                } else {
                    switchCallFree.setChecked(false);
                }

                if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_keyboard_lock", false)) {

                    switchKeyboardLock.setChecked(true);
                } else {
                    switchKeyboardLock.setChecked(false);
                }

                if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_disable_game_sound", false)) {
                    switchDisableSound.setChecked(true);
                } else {
                    switchDisableSound.setChecked(false);
                }

                switchBlockCall.setEnabled(true);
                switchCallFree.setEnabled(true);
                switchKeyboardLock.setEnabled(true);
                switchGestureLock.setEnabled(true);
                switchDisableSound.setEnabled(true);
                preBlockNotification.setEnabled(true);
            } else {
                switchBlockCall.setEnabled(false);
                switchCallFree.setEnabled(false);
                switchKeyboardLock.setEnabled(false);
                switchGestureLock.setEnabled(false);
                switchDisableSound.setEnabled(false);
                preBlockNotification.setEnabled(false);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            refreshPreference();
        }

        /**
         * Only a tap on the gesture-lock entry, while that entry is enabled, opens the gesture
         * pane and goes on to super. Any other tap returns false and skips super.
         */
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            boolean bRet = false;

            String prefName = preference.getKey();
            Log.d(TAG, "onPreferenceTreeClick click :  " + prefName);
            if (switchGestureLock.isEnabled() && prefName.equals(getResources().getString(R.string.key_gesture_lock))) {
                switchGesturePane(SHOW_GESTURE_VIEW);
            }else{
                return bRet;
            }

            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

    /**
     * preference reference
     */
    public static class GameModePreferenceFragGesture extends BasePrefFragment {
        /**
         * Each call looks up the three switches again into the outer static fields that
         * switchGesturePane uses. The defaults are pinch off, Z pop on and intelli touch on. All
         * three are enabled only while the saved gesture lock is true. Example: with nothing
         * saved, pinch is off, the other two are on, and all three are disabled.
         */
        private void refreshPreference() {
            Log.d(TAG, "GameModePreferenceFragGesture refreshPreference in.");
            switchThreeFinger = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_three_finger_pinch));
            switchZPop = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_z_pop));
            switchIntelliTouch = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_intelli_touch));

            if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_three_finger_pinch", false)) {
                switchThreeFinger.setChecked(true);
            } else {
                switchThreeFinger.setChecked(false);
            }

            if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_z_pop", true)) {
                switchZPop.setChecked(true);
            } else {
                switchZPop.setChecked(false);
            }

            if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_intelli_touch", true)) {
                switchIntelliTouch.setChecked(true);
            } else {
                switchIntelliTouch.setChecked(false);
            }

            if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_lock", false)) {
                switchThreeFinger.setEnabled(true);
                switchZPop.setEnabled(true);
                switchIntelliTouch.setEnabled(true);
            } else {
                switchThreeFinger.setEnabled(false);
                switchZPop.setEnabled(false);
                switchIntelliTouch.setEnabled(false);
            }

            Log.d(TAG, "GameModePreferenceFragGesture refreshPreference out.");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "GameModePreferenceFragGesture onCreate in.");

            // The XML must be loaded first because refreshPreference looks these entries up by
            // key.
            addPreferencesFromResource(R.xml.games_setting_dnd_featured);

            refreshPreference();

            //bind value
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().
                    getString(R.string.key_gesture_three_finger_pinch)));
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().
                    getString(R.string.key_gesture_z_pop)));
            bindColorPreferenceToValue((SwitchPreference) findPreference(getResources().
                    getString(R.string.key_gesture_intelli_touch)));

        }

        @Override
        public void onResume() {
            Log.d(TAG, "GameModePreferenceFragGesture onResume in.");
            super.onResume();
            // Reads the saved values again on each resume, so the switches show any change made
            // while this fragment was paused.
            refreshPreference();
            Log.d(TAG, "GameModePreferenceFragGesture onResume out.");
        }
    }

    /**
     * sub fragment
     */
    public static class SubFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }
}
