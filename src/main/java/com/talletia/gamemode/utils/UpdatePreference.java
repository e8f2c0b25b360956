/*
 * Settings row that shows the installed version of the app and drives update checks through
 * UpdateManager. onCreateView builds the row and runs an automatic check unless the
 * first_use_update flag is set. A result that reports an update travels from mJsonRequest to
 * UpdateHandler, which shows a red dot and sets isHasNewVersion. A tap either asks for
 * confirmation in a dialog first, while the flag is set, or goes straight to onUpdateClick.
 * onUpdateClick calls updateNow for a known update and updateIfNeed otherwise. Colors are picked
 * from isProfessionalMode only when the row's views are built.
 */
package com.talletia.gamemode.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeState;
import com.talletia.gamemode.ui.DetachableClickListener;
import com.talletia.mifavor.upgrade.CheckResult;
import com.talletia.mifavor.upgrade.UpdateManager;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.CheckBoxZTE;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UpdatePreference extends Preference {
    private static final String TAG = "GameMode-UpdatePreference";
    /**
     * Message code posted when a check finds an update; UpdateHandler ignores every other code.
     */
    private static final int MSG_NEW_VERSION = 201;
    /**
     * Defaults to false. While it is true, onCreateView skips the automatic check and each tap
     * shows a confirmation dialog. Confirming with the checkbox ticked sets it back to false.
     */
    private static final String KEY_FIRST_USE_UPDATE = "first_use_update";
    private TextView mTitleView;
    private TextView mTVLocalVersion;
    private ImageView mRedDot;
    private ImageView mIVUpdateIcon;
    private ImageView mWidgetFrame;
    private View mContentView;
    private UpdateManager mUpdateManager;
    /**
     * Set only by UpdateHandler and never cleared in this class. It decides whether a tap calls
     * updateNow or updateIfNeed.
     */
    private boolean isHasNewVersion;
    private AlertDialog mUpdateDialog;
    /**
     * Created in onCreateView and used to carry a found update from mJsonRequest to the row's
     * views.
     */
    private Handler mHandler;
    /**
     * Read only when initView colors the views, so setProfessionalMode must be called before
     * onCreateView to have any visible effect.
     */
    private boolean isProfessionalMode;
    /**
     * Passed to checkUpdate for the automatic check. It supplies the request arguments and
     * receives the result.
     */
    private UpdateManager.JsonRequest mJsonRequest;
    /**
     * Passed to updateIfNeed when a tap finds no known update. It only logs whichever outcome
     * dispatch reports.
     */
    private UpdateManager.VisitorCallback mUpdateCallback;

    /**
     * All three constructors run this same field setup after their own super call, so any change
     * to these listeners must be repeated in each of them.
     */
    public UpdatePreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.isHasNewVersion = false;
        this.mHandler = null;
        this.isProfessionalMode = false;
        this.mJsonRequest = new UpdateManager.JsonRequest() {

            @Override
            public void onResult(CheckResult updateInfo) {
                Log.d(UpdatePreference.TAG, "onResult update in.");
                if (updateInfo == null) {
                    return;
                }
                String version = updateInfo.getVersion();
                // Version and version code are read only for the log; resultCode alone decides the
                // outcome.
                int resultCode = updateInfo.getResultCode();
                Log.i(UpdatePreference.TAG, "Update version = " + version + ", resultCode = " + resultCode + ", currentServerVersion = " + updateInfo.getVersionCode());
                // A result that arrives before onCreateView has created the handler is dropped, so
                // no red dot appears for it.
                if (UpdatePreference.this.mHandler == null) {
                    return;
                }
                // Only a result with an update marks a new version; the message hops to the
                // handler's thread before touching views.
                if (UpdateManager.hasUpdate(resultCode)) {
                    UpdatePreference.this.mHandler.sendMessage(UpdatePreference.this.mHandler.obtainMessage(MSG_NEW_VERSION, null));
                }
            }

            @Override
            public JSONObject getJsonResult() {
                // Builds the check arguments from two GameModeState string settings. If reading or
                // putting one fails, the error is logged and whatever was added so far is
                // returned, possibly an empty object.
                JSONObject json = new JSONObject();
                try {
                    Log.d(UpdatePreference.TAG, "getArgs update in.");
                    json.put("IMSI", GameModeState.getInstanceNoCreate().getStringSetting("IMSI"));
                    json.put("IMEI", GameModeState.getInstanceNoCreate().getStringSetting("IMEI"));
                    Log.d(UpdatePreference.TAG, "getArgs update out.");
                } catch (Exception e) {
                    Log.e(UpdatePreference.TAG, "getArgs error, e = ", e);
                }
                return json;
            }
        };
        this.mUpdateCallback = new UpdateManager.VisitorCallback() {

            @Override
            public void onResult(final CheckResult updateInfo) {
                // The base class handles the result first. dispatch then routes it to the matching
                // callback below, each of which only logs, so nothing here changes the row's
                // state.
                super.onResult(updateInfo);
                updateInfo.dispatch(new CheckResult.ResultCallback() {

                    @Override
                    public void onNoUpdate() {
                        Log.d(UpdatePreference.TAG, "doResult onNoUpdate.");
                    }

                    @Override
                    public void onError() {
                        Log.d(UpdatePreference.TAG, "doResult onError update.");
                    }

                    @Override
                    public void onUpdateAvailable() {
                        Log.d(UpdatePreference.TAG, "doResult onUpdate." + updateInfo.getVersion());
                    }
                });
            }
        };
    }

    @Override
    protected View onCreateView(ViewGroup viewGroup) {
        // The view returned by super is discarded and replaced by the custom layout inflated
        // below.
        super.onCreateView(viewGroup);
        Log.d(TAG, "onCreateView in.");
        // The manager and handler are created here rather than in the constructors, so they exist
        // before initView and checkHasUpdate run below.
        this.mUpdateManager = UpdateManager.getInstance(getContext());
        // A new handler is made on every call. Each holds only a weak reference, so replaced
        // handlers do not keep this preference alive.
        this.mHandler = new UpdateHandler(this);
        this.mContentView = LayoutInflater.from(getContext()).inflate(R.layout.preference_update, viewGroup, false);
        initView(this.mContentView);
        // The automatic check runs only while first_use_update is false, its default. With the
        // flag set, checking waits until the user confirms in the dialog.
        if (!GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), KEY_FIRST_USE_UPDATE, false)) {
            checkHasUpdate();
        }
        Log.d(TAG, "onCreateView out. mContentView = " + this.mContentView);
        return this.mContentView;
    }

    private void onUpdateClick() {
        Log.d(TAG, "onClick isHasNewVersion = " + this.isHasNewVersion);
        // Without a network, the dot is hidden and a toast is shown even if an update was already
        // found. isHasNewVersion stays set.
        if (!isNetworkAvailable()) {
            setRedDotVisible(false);
            Toast.makeText(GameApplication.getAppContext(), GameApplication.getAppContext().getString(R.string.update_no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (this.mUpdateManager != null) {
                // A known update, recorded by UpdateHandler, goes straight to updateNow. Otherwise
                // updateIfNeed runs a fresh check with mUpdateCallback, whose outcome is only
                // logged.
                if (this.isHasNewVersion) {
                    Log.d(TAG, "onClick  updateNow.");
                    this.mUpdateManager.updateNow();
                } else {
                    Log.d(TAG, "onClick  updateIfNeed.");
                    this.mUpdateManager.updateIfNeed(true, this.mUpdateCallback);
                }
            } else {
                Log.w(TAG, "onClick  mUpdateManager is null.");
            }
        } catch (Exception e) {
            // Exceptions from UpdateManager are logged here and not rethrown to the click handler.
            Log.e(TAG, "updateNow error, e = ", e);
        }
    }

    public void setRedDotVisible(boolean visible) {
        if (this.mRedDot != null) {
            if (visible) {
                this.mRedDot.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not
                // shift when it toggles.
                this.mRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initView(View view) {
        if (view == null) {
            Log.e(TAG, "initView error,  view is null.");
            return;
        }
        this.mRedDot = view.findViewById(R.id.image_update_reddot);
        // The dot starts hidden; only UpdateHandler shows it.
        setRedDotVisible(false);
        this.mIVUpdateIcon = view.findViewById(R.id.update_icon);
        Log.d(TAG, "initView mIVUpdateIcon = " + this.mIVUpdateIcon);
        if (this.mIVUpdateIcon != null) {
            if (this.isProfessionalMode) {
                this.mIVUpdateIcon.setColorFilter(-16721665, PorterDuff.Mode.SRC_ATOP);
            } else {
                this.mIVUpdateIcon.setColorFilter(-1962934273, PorterDuff.Mode.SRC_ATOP);
            }
        }
        // Each view is styled only if the layout contains its id; a missing view is skipped
        // without error.
        this.mTitleView = view.findViewById(R.id.update_title);
        if (this.mTitleView != null) {
            if (this.isProfessionalMode) {
                this.mTitleView.setTextColor(GameApplication.getAppContext().getColor(R.color.setting_pro_main_text_color));
            } else {
                this.mTitleView.setTextColor(GameApplication.getAppContext().getColor(R.color.setting_sim_main_text_color));
            }
        }
        this.mTVLocalVersion = view.findViewById(R.id.key_local_version);
        if (this.mTVLocalVersion != null) {
            if (this.isProfessionalMode) {
                this.mTVLocalVersion.setTextColor(GameApplication.getAppContext().getColor(R.color.setting_pro_main_text_color));
            } else {
                this.mTVLocalVersion.setTextColor(GameApplication.getAppContext().getColor(R.color.setting_sim_sub_text_color));
            }
        }
        this.mWidgetFrame = view.findViewById(R.id.widget_frame);
        if (this.mWidgetFrame != null) {
            if (this.isProfessionalMode) {
                this.mWidgetFrame.setColorFilter(Color.WHITE);
            } else {
                this.mWidgetFrame.setColorFilter(Color.BLACK);
            }
        }
        // The text shows the installed version name of this app's own package, formatted into the
        // update_local_version string.
        String localVersion = String.format(GameApplication.getAppContext().getString(R.string.update_local_version), GameModeUtils.getAppVersionName("com.talletia.gamemode"));
        Log.d(TAG, "initView mTVLovalVersion = " + this.mTVLocalVersion);
        setLocalVersion(localVersion);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag is read at tap time, so once a dialog is confirmed with the box ticked,
                // every later tap skips the dialog.
                if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), UpdatePreference.KEY_FIRST_USE_UPDATE, false)) {
                    final View dialogView = LayoutInflater.from(UpdatePreference.this.getContext()).inflate(R.layout.alert_with_checkbox_dialog, null);
                    final CheckBoxZTE doNotRemind = dialogView.findViewById(R.id.donot_remind);
                    AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePreference.this.getContext());
                    DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface v) {
                            // Cancelling and the negative button only dismiss the dialog; neither
                            // starts an update.
                            UpdatePreference.this.mUpdateDialog.dismiss();
                        }
                    };
                    DialogInterface.OnClickListener onNegative = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int k) {
                            UpdatePreference.this.mUpdateDialog.dismiss();
                        }
                    };

                    DialogInterface.OnClickListener onPositive = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The checkbox is read only when OK is pressed, so ticking it and then
                            // cancelling still shows the dialog on later taps.
                            CheckBox checkBox = doNotRemind;
                            if (checkBox != null && checkBox.isChecked()) {
                                // Storing false stops future dialogs and also lets the next
                                // onCreateView run the automatic check.
                                GameModeUtils.putBoolean(GameApplication.getAppContext(), UpdatePreference.KEY_FIRST_USE_UPDATE, false);
                                Log.d(UpdatePreference.TAG, "clear first use update.");
                            }
                            // OK always proceeds to the update, whether or not the box was ticked.
                            UpdatePreference.this.onUpdateClick();
                        }
                    };
                    // Each listener is wrapped before it reaches the builder. Only the negative
                    // wrapper is then passed to clearOnDetach with the created dialog.
                    DetachableClickListener cancelWrapper = DetachableClickListener.wrap(null, onCancel);
                    DetachableClickListener negativeWrapper = DetachableClickListener.wrap(onNegative, null);
                    // mUpdateDialog must be assigned before show, because the cancel and negative
                    // listeners dismiss through this field.
                    UpdatePreference.this.mUpdateDialog = builder.setTitle(R.string.pop_window_dialog_title_notice).setView(dialogView).setOnCancelListener(cancelWrapper).setNegativeButton(R.string.common_cancel, negativeWrapper).setPositiveButton(R.string.common_ok, DetachableClickListener.wrap(onPositive, null)).create();
                    negativeWrapper.clearOnDetach(UpdatePreference.this.mUpdateDialog);
                    UpdatePreference.this.mUpdateDialog.show();
                    return;
                }
                UpdatePreference.this.onUpdateClick();
            }
        });
    }

    private boolean isNetworkAvailable() {
        // No active network counts as unavailable; otherwise the answer comes from
        // NetworkInfo.isAvailable.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) GameApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Same setup as the three-argument constructor, after the two-argument super call.
     */
    public UpdatePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.isHasNewVersion = false;
        this.mHandler = null;
        this.isProfessionalMode = false;
        this.mJsonRequest = new UpdateManager.JsonRequest() {

            @Override
            public void onResult(CheckResult updateInfo) {
                Log.d(UpdatePreference.TAG, "onResult update in.");
                if (updateInfo == null) {
                    return;
                }
                String version = updateInfo.getVersion();
                int resultCode = updateInfo.getResultCode();
                Log.i(UpdatePreference.TAG, "Update version = " + version + ", resultCode = " + resultCode + ", currentServerVersion = " + updateInfo.getVersionCode());
                if (UpdatePreference.this.mHandler == null) {
                    return;
                }
                if (UpdateManager.hasUpdate(resultCode)) {
                    UpdatePreference.this.mHandler.sendMessage(UpdatePreference.this.mHandler.obtainMessage(MSG_NEW_VERSION, null));
                }
            }

            @Override
            public JSONObject getJsonResult() {
                JSONObject json = new JSONObject();
                try {
                    Log.d(UpdatePreference.TAG, "getArgs update in.");
                    json.put("IMSI", GameModeState.getInstanceNoCreate().getStringSetting("IMSI"));
                    json.put("IMEI", GameModeState.getInstanceNoCreate().getStringSetting("IMEI"));
                    Log.d(UpdatePreference.TAG, "getArgs update out.");
                } catch (Exception e) {
                    Log.e(UpdatePreference.TAG, "getArgs error, e = ", e);
                }
                return json;
            }
        };
        this.mUpdateCallback = new UpdateManager.VisitorCallback() {

            @Override
            public void onResult(final CheckResult updateInfo) {
                super.onResult(updateInfo);
                updateInfo.dispatch(new CheckResult.ResultCallback() {

                    @Override
                    public void onNoUpdate() {
                        Log.d(UpdatePreference.TAG, "doResult onNoUpdate.");
                    }

                    @Override
                    public void onError() {
                        Log.d(UpdatePreference.TAG, "doResult onError update.");
                    }

                    @Override
                    public void onUpdateAvailable() {
                        Log.d(UpdatePreference.TAG, "doResult onUpdate." + updateInfo.getVersion());
                    }
                });
            }
        };
    }

    /**
     * Same setup again, used when the preference is created in code without attributes.
     */
    public UpdatePreference(Context context) {
        super(context);
        this.isHasNewVersion = false;
        this.mHandler = null;
        this.isProfessionalMode = false;
        this.mJsonRequest = new UpdateManager.JsonRequest() {

            @Override
            public void onResult(CheckResult updateInfo) {
                Log.d(UpdatePreference.TAG, "onResult update in.");
                if (updateInfo == null) {
                    return;
                }
                String version = updateInfo.getVersion();
                int resultCode = updateInfo.getResultCode();
                Log.i(UpdatePreference.TAG, "Update version = " + version + ", resultCode = " + resultCode + ", currentServerVersion = " + updateInfo.getVersionCode());
                if (UpdatePreference.this.mHandler == null) {
                    return;
                }
                if (UpdateManager.hasUpdate(resultCode)) {
                    UpdatePreference.this.mHandler.sendMessage(UpdatePreference.this.mHandler.obtainMessage(MSG_NEW_VERSION, null));
                }
            }

            @Override
            public JSONObject getJsonResult() {
                JSONObject json = new JSONObject();
                try {
                    Log.d(UpdatePreference.TAG, "getArgs update in.");
                    json.put("IMSI", GameModeState.getInstanceNoCreate().getStringSetting("IMSI"));
                    json.put("IMEI", GameModeState.getInstanceNoCreate().getStringSetting("IMEI"));
                    Log.d(UpdatePreference.TAG, "getArgs update out.");
                } catch (Exception e) {
                    Log.e(UpdatePreference.TAG, "getArgs error, e = ", e);
                }
                return json;
            }
        };
        this.mUpdateCallback = new UpdateManager.VisitorCallback() {

            @Override
            public void onResult(final CheckResult updateInfo) {
                super.onResult(updateInfo);
                updateInfo.dispatch(new CheckResult.ResultCallback() {

                    @Override
                    public void onNoUpdate() {
                        Log.d(UpdatePreference.TAG, "doResult onNoUpdate.");
                    }

                    @Override
                    public void onError() {
                        Log.d(UpdatePreference.TAG, "doResult onError update.");
                    }

                    @Override
                    public void onUpdateAvailable() {
                        Log.d(UpdatePreference.TAG, "doResult onUpdate." + updateInfo.getVersion());
                    }
                });
            }
        };
    }

    private void setLocalVersion(String version) {
        // Does nothing if the layout has no key_local_version view.
        if (this.mTVLocalVersion != null) {
            this.mTVLocalVersion.setText(version);
            Log.d(TAG, "set Local Version is " + version);
        }
    }

    private void checkHasUpdate() {
        try {
            if (this.mUpdateManager != null) {
                Log.d(TAG, "start checkHasUpdate ... ...");
                // The returned int is only logged. The row reacts only when mJsonRequest.onResult
                // receives a result that reports an update.
                int result = this.mUpdateManager.checkUpdate(this.mJsonRequest);
                Log.d(TAG, "end checkHasUpdate ... ... result = " + result);
                return;
            }
            Log.w(TAG, "checkHasUpdate mUpdateManager is null.");
        } catch (Exception e) {
            Log.e(TAG, "checkHasUpdate,Exception e = ", e);
        }
    }

    /**
     * Only stores the flag. Views that are already built keep their colors until initView runs
     * again in a later onCreateView.
     */
    public void setProfessionalMode(boolean isMode) {
        Log.e(TAG, "setProfessionalMode =================== isMode = " + isMode);
        this.isProfessionalMode = isMode;
    }

    /**
     * Holds the preference through a WeakReference so that queued messages do not keep it alive.
     * Once the preference has been collected, messages are dropped with a warning.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<UpdatePreference> mPreference;

        /**
         * Handler's no-argument constructor binds it to the looper of the creating thread, so
         * handleMessage runs on the thread that called onCreateView.
         */
        UpdateHandler(UpdatePreference preference) {
            this.mPreference = new WeakReference<>(preference);
        }

        @Override
        public void handleMessage(Message message) {
            UpdatePreference preference = this.mPreference.get();
            if (preference == null) {
                Log.w(UpdatePreference.TAG, "handleMessage, preference is null !!!");
                return;
            }
            // Only MSG_NEW_VERSION is handled. It shows the dot and records the new version, so
            // the next tap calls updateNow.
            if (message.what == MSG_NEW_VERSION) {
                preference.setRedDotVisible(true);
                preference.isHasNewVersion = true;
                Log.d(UpdatePreference.TAG, "handleMessage, LOAD_CLASSIFY_FINISH_MESSAGE");
            }
        }
    }
}
