/*
 * Base preference screen whose shared change listener forwards each switch change to the game-mode
 * manager as 1 or 0, then acts on a few keys. For those keys it updates summaries or asks for the
 * show-over-other-apps permission in a confirmation dialog. It also builds a notification-blocking
 * selector whose two radio rows store 1 (block all) or 2 (block part) under
 * key_block_notification_x. Only one dialog is tracked at a time, in mDialog. mPreference is set
 * only when a permission dialog is shown, and onDestroy uses the pair to turn off an unconfirmed
 * switch before releasing both. The listener reaches only preferences passed to one of the two
 * bind methods.
 */
package com.talletia.gamemode.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeManager;
import com.talletia.gamemode.ui.settingsfragment.Settings01GeneralFragment;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.gamemode.utils.GamePlatformUtils;
import com.talletia.mifavor.preference.SwitchPreferenceZTE;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.RadioButtonZTE;
import com.talletia.mifavor.widget.TextViewZTE;

public class BasePrefFragment extends PreferenceFragment {
    private static final String TAG = "GameModePrefFragment-Base";

    /**
     * Application context taken in onCreate and used for toasts, stored values and manager calls.
     * It is null until onCreate has run, so the listener and dialogs depend on that order.
     */
    private Context mContext = null;
    /**
     * The dialog currently tracked: either the selector from customView or the permission prompt
     * from shouldShowDialog. Each new dialog replaces the reference to the previous one.
     */
    private Dialog mDialog;
    /**
     * Switch waiting on the permission prompt. shouldShowDialog sets it; customView and onDestroy
     * clear it. onDestroy unchecks it only while mDialog is still showing.
     */
    private Preference mPreference;
    /**
     * Toast texts for the cancel and OK outcomes of the permission dialog, loaded in onCreate.
     */
    private String mPopWindowDialogClickCancelInfo;
    private String mPopWindowDialogClickOk;
    /**
     * Selector views are null until customView inflates and finds them, which is why
     * refreshRadioButton checks the buttons for null.
     */
    private LinearLayout mSelectView = null;
    private RadioButtonZTE mBlockAllRB = null;
    private RadioButtonZTE mBlockPartRB = null;
    private RelativeLayout mBlockAllLayout = null;
    private RelativeLayout mBlockPartLayout = null;
    /**
     * Static so the shared listener can reach these switches from any subclass instance. The
     * listener skips them while they are null.
     */
    protected static SwitchPreferenceZTE switchBluetooth;
    protected static SwitchPreferenceZTE switchSuperTouch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved here, before any dialog can exist, because the dialog listeners and onDestroy
        // read these strings.
        mPopWindowDialogClickCancelInfo = getResources().getString(
                R.string.pop_window_dialog_click_cancel);
        mPopWindowDialogClickOk = getResources().getString(R.string.pop_window_dialog_click_ok);
        mContext = GameApplication.getAppContext();
    }

    /**
     * Sets the preference icon's alpha to 0x8a (about 54%) and attaches the preference change
     * listener.
     */
    public void bindPreferenceToValue(Preference preference) {
        // A null lookup is ignored, so binding a key missing from the loaded XML does nothing.
        if (preference == null) {
            return;
        }
        if (preference.getIcon() != null) {
            preference.getIcon().setAlpha(0x8a);
        }
        preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
    }

    /**
     * Attaches the preference change listener without changing the icon.
     */
    public void bindColorPreferenceToValue(Preference preference) {
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
    }

    /**
     * One listener is shared by every bound preference. It always returns true, so the new value
     * is kept even when a dialog may uncheck the switch afterwards.
     */
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String key = preference.getKey();
            Log.i(TAG, "++++++++++++++++ onPreferenceChange in.  key = " + key + ", newValue = "
                    + newValue);
            // When no manager instance is returned, only the notification sync is skipped; the
            // per-key handling below still runs.
            GameModeManager gmInstance = GameModeManager.getInstanceNoCreate();
            // Only switch preferences are handled; any other preference type is accepted
            // unchanged.
            if (preference instanceof SwitchPreference) {
                if (gmInstance != null) {
                    Log.i(TAG, "onPreferenceChange  call syncSwitchStatus...");
                    // Booleans become 1 or 0, so turning key_block_calls on sends
                    // (key_block_calls, 1).
                    int keyValue = ((Boolean) newValue) ? 1 : 0;
                    gmInstance.setNewNotification(mContext, key, keyValue);
                } else {
                    Log.w(TAG, "onPreferenceChange  gmInstance is null.");
                }
                // Keys are first mapped to numbers. An unlisted key keeps -1 and matches nothing
                // below. Only 4, 6, 7, 12 and 14 have actions; the rest only get the sync above.
                int keyType = -1;
                switch (key) {
                    case "key_game_booster":
                        keyType = 0;
                        break;
                    case "key_network_optimizer":
                        keyType = 1;
                        break;
                    case "key_block_calls":
                        keyType = 2;
                        break;
                    case "key_calls_hands_free":
                        keyType = 3;
                        break;
                    case "key_bluetooth_stereo":
                        keyType = 4;
                        break;
                    case "key_disallow_brightness":
                        keyType = 5;
                        break;
                    case "key_super_touch":
                        keyType = 6;
                        break;
                    case "key_keyboard_lock":
                        keyType = 7;
                        break;
                    case "key_gesture_lock":
                        keyType = 8;
                        break;
                    case "key_gesture_intelli_touch":
                        keyType = 9;
                        break;
                    case "key_gesture_z_pop":
                        keyType = 10;
                        break;
                    case "key_gesture_three_finger_pinch":
                        keyType = 11;
                        break;
                    case "key_game_mode":
                        keyType = 12;
                        break;
                    case "key_disable_game_sound":
                        keyType = 13;
                        break;
                    case "key_start_pop":
                        keyType = 14;
                        break;
                }
                switch (keyType) {
                    // Bluetooth stereo: the static switch's summary text follows the new on/off
                    // value.
                    case 4:
                        if (switchBluetooth != null) {
                            if ((Boolean) newValue) {
                                switchBluetooth
                                        .setSummary(GameApplication
                                                .getAppContext()
                                                .getResources()
                                                .getString(R.string.summary_bluetooth_stereo_on));
                            } else {
                                switchBluetooth
                                        .setSummary(GameApplication
                                                .getAppContext()
                                                .getResources()
                                                .getString(R.string.summary_bluetooth_stereo_off));
                            }
                        }
                        break;
                    // Keyboard lock: the new value is passed through, so turning it off never
                    // shows the prompt.
                    case 7:
                        shouldShowDialog(preference, key, (Boolean) newValue);
                        break;
                    // Game mode: the prompt is needed only when it is turned on while keyboard
                    // lock or start pop is already stored as on, each defaulting to false. For
                    // example, game mode on, keyboard lock false and start pop true give true;
                    // game mode off gives false whatever the others are.
                    case 12:
                        boolean keyBoardLock = GameModeUtils.getBooleanOrDefault(mContext, "key_keyboard_lock", false);
                        boolean isStartPop = GameModeUtils.getBooleanOrDefault(mContext, "key_start_pop", false);
                        Boolean isChecked = (Boolean) newValue;
                        shouldShowDialog(preference, key, isChecked && (keyBoardLock || isStartPop));
                        // The general page's control switch is enabled exactly when game mode is
                        // on; this is skipped while that static reference is null.
                        if (Settings01GeneralFragment.switchControl != null) {
                            if (isChecked) {
                                Settings01GeneralFragment.switchControl.setEnabled(true);
                            } else {
                                Settings01GeneralFragment.switchControl.setEnabled(false);
                            }
                        }
                        break;
                    // Start pop behaves like keyboard lock: the prompt can appear only when it is
                    // turned on.
                    case 14:
                        shouldShowDialog(preference, key, (Boolean) newValue);
                        break;
                    case 6:
                        if (switchSuperTouch != null) {
                            if ((Boolean) newValue) {
                                switchSuperTouch
                                        .setSummary(GameApplication
                                                .getAppContext()
                                                .getResources()
                                                .getString(R.string.summary_bluetooth_stereo_on));
                            } else {
                                switchSuperTouch
                                        .setSummary(GameApplication
                                                .getAppContext()
                                                .getResources()
                                                .getString(R.string.summary_bluetooth_stereo_off));
                            }
                        }
                        break;
                }
            }
            Log.i(TAG, "onPreferenceChange out.");
            return true;
        }
    };

    /**
     * Builds and shows the notification-blocking selector, which has only a negative button. Each
     * radio button and its surrounding row call setRadioButtonStatus, which saves the choice and
     * cancels the dialog. Finally the radio button matching the stored value is checked.
     */
    protected void customView() {
        mSelectView = (LinearLayout) getLayoutInflater().inflate(R.layout.notification_select_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // do nothing now
            }
        };

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing now
            }
        };
        // Cancel and click are routed through detachable wrappers. Only the click wrapper is tied
        // to window detach; the cancel wrapper drops its delegate after one use.
        final DetachableClickListener wrapperCancel = DetachableClickListener.wrap(null, cancelListener);
        final DetachableClickListener wrapperClick = DetachableClickListener.wrap(clickListener, null);
        // The selector confirms no switch, so onDestroy turns none off while it shows.
        mPreference = null;
        mDialog = builder
                .setTitle(R.string.title_block_notification)
                .setView(mSelectView).setOnCancelListener(wrapperCancel)
                .setNegativeButton(R.string.common_cancel, wrapperClick).create();
        // This needs the created dialog, because it hooks into that dialog's window.
        wrapperClick.clearOnDetach(mDialog);
        mDialog.show();
        // Views are found in the inflated layout given to setView, after show() has attached it.
        mBlockPartLayout = mSelectView.findViewById(R.id.block_part_layout);
        mBlockAllLayout = mSelectView.findViewById(R.id.block_all_layout);
        mBlockAllRB = mSelectView.findViewById(R.id.block_all_RBZTE);
        mBlockPartRB = mSelectView.findViewById(R.id.block_part_RBZTE);
        TextViewZTE summary = mSelectView.findViewById(R.id.summary1);
        // The summary wording depends on the platform check, which chooses between the two summary
        // strings.
        if (GamePlatformUtils.isSelfClockInstalled()) {
            summary.setText(R.string.summary_block_notification_specific);
        } else {
            summary.setText(R.string.summary_block_notification_specific_minus);
        }
        mBlockAllRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioButtonStatus(true);
            }
        });
        mBlockPartRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioButtonStatus(false);
            }
        });
        mBlockPartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioButtonStatus(false);
            }
        });
        mBlockAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioButtonStatus(true);
            }
        });
        // Each time the selector opens, its radio state is synced with the stored choice.
        refreshRadioButton();
    }

    @Override
    public void onDestroy() {
        // If the dialog is still showing and a switch is pending, the user never confirmed. The
        // switch is therefore unchecked with the cancel toast. A selector dialog has mPreference
        // null and is only dismissed.
        if (mDialog != null && mDialog.isShowing() && mPreference != null) {
            Toast.makeText(mContext, mPopWindowDialogClickCancelInfo, Toast.LENGTH_SHORT).show();
            ((SwitchPreference) mPreference).setChecked(false);
        }
        // Dismissed and cleared so that neither the dialog nor the preference is held after
        // destruction.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mPreference = null;
        mDialog = null;
        super.onDestroy();
    }

    protected void refreshRadioButton() {
        // The stored value 1 checks "block all". Any other value, including -1 when nothing is
        // stored, checks "block part".
        int keyIntValue = GameModeUtils.getIntOrDefault(mContext, "key_block_notification_x", -1);
        Log.d(TAG, "refresh radio button  key = key_block_notification" + ", value = " + keyIntValue);
        // Returns when customView has not yet found the buttons.
        if (mBlockAllRB == null || mBlockPartRB == null) {
            return;
        }
        if (1 == keyIntValue) {
            mBlockAllRB.setChecked(true);
            mBlockPartRB.setChecked(false);
        } else {
            mBlockAllRB.setChecked(false);
            mBlockPartRB.setChecked(true);
        }
    }

    /**
     * The confirmation appears only when value is true and getShowOnOtherAppStatus() returns 0. Otherwise
     * nothing happens and the change stands. Back, outside touch and the negative button all show
     * a toast and uncheck the switch. OK calls setShowOnOtherAppStatus(1) and leaves the switch on.
     */
    public void shouldShowDialog(Preference preference, String key, boolean value) {
        if (preference == null) {
            Log.e(TAG, "shouldShowDialog preference is null.");
            return;
        }
        // The status is read on each call, so once OK has stored 1, later calls pass without a
        // dialog.
        int isPermission = GameModeManager.getInstance(mContext).getShowOnOtherAppStatus();
        Log.d(TAG, "shouldShowDialog in. key = " + key + ", newValue = " + value
                + ", isPermission = " + isPermission);
        // The casts to SwitchPreference in these listeners rely on the change listener, the only
        // caller shown, calling this only for switch preferences.
        if (value && isPermission == 0) {
            // Show Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(preference.getContext());
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(mContext, mPopWindowDialogClickCancelInfo, Toast.LENGTH_SHORT).show();
                    ((SwitchPreference) preference).setChecked(false);
                }
            };
            DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(mContext, mPopWindowDialogClickCancelInfo, Toast.LENGTH_SHORT).show();
                    ((SwitchPreference) preference).setChecked(false);
                }
            };
            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK stores the permission flag as 1 and leaves the switch on.
                    GameModeManager.getInstance(mContext).setShowOnOtherAppStatus(1);
                    Toast.makeText(mContext, mPopWindowDialogClickOk, Toast.LENGTH_SHORT).show();
                }
            };
            final DetachableClickListener wrapperCancel = DetachableClickListener.wrap(null,
                    cancelListener);
            final DetachableClickListener wrapperCancelClick = DetachableClickListener.wrap(
                    cancelClickListener, null);
            final DetachableClickListener wrapperOkClick = DetachableClickListener.wrap(okClickListener,
                    null);
            mDialog = builder
                    .setTitle(R.string.pop_window_dialog_title_notice)
                    .setMessage(R.string.pop_window_dialog_content)
                    .setOnCancelListener(wrapperCancel)
                    .setNegativeButton(R.string.common_cancel, wrapperCancelClick)
                    .setPositiveButton(R.string.common_ok, wrapperOkClick).create();
            // Both button wrappers drop their delegates when the window detaches; the cancel
            // wrapper instead clears itself after it runs.
            wrapperCancelClick.clearOnDetach(mDialog);
            wrapperOkClick.clearOnDetach(mDialog);
            // Recorded before show() so that onDestroy can uncheck the switch if the fragment is
            // destroyed with this dialog open.
            mPreference = preference;
            mDialog.show();
            Log.d(TAG, "shouldShowDialog out.");
        }
    }

    /**
     * Applies one selector choice: true means block all (stored 1), false means block part (stored
     * 2). It checks exactly one radio button, saves the value, updates the block-notification
     * summary, syncs the manager if it exists, and closes the dialog.
     */
    private void setRadioButtonStatus(Boolean isChecked) {
        mBlockAllRB.setChecked(isChecked);
        mBlockPartRB.setChecked(!isChecked);

        if (isChecked) {
            GameModeUtils.putInt(mContext, "key_block_notification_x", 1);
        } else {
            GameModeUtils.putInt(mContext, "key_block_notification_x", 2);
        }
        // The block-notification preference is looked up by its key string and given the summary
        // that matches the choice.
        Preference preference = findPreference(getResources().getString(
                R.string.key_block_notification));

        // set the preference summary
        preference.setSummary(isChecked ? getResources().getString(
                R.string.title_block_notification_all) : getResources().getString(
                R.string.title_block_notification_specific));
        GameModeManager gmInstance = GameModeManager.getInstanceNoCreate();
        if (gmInstance != null) {
            Log.i(TAG, "call syncSwitchStatus...");
            if (isChecked) {
                gmInstance.setNewNotification(mContext, "key_block_notification_x", 1);
            } else {
                gmInstance.setNewNotification(mContext, "key_block_notification_x", 2);
            }
        } else {
            Log.w(TAG, "onPreferenceChange  gmInstance is null.");
        }

        // should also dismiss the dialog.
        if (mDialog != null) {
            // cancel() rather than dismiss() also fires the cancel listener, which is a no-op for
            // the selector.
            mDialog.cancel();
        }
    }
}
