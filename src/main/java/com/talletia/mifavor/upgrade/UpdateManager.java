/*
 * Runs an in-app upgrade from check to install: it verifies network and phone-state permission,
 * starts a background version check, shows an upgrade dialog from a fresh or saved result, hands
 * the download to UpdateDownloader and installs the APK through the system installer, a
 * PackageInstaller session or a pm shell command. One shared instance holds an integer state that
 * gates the entry points; a new check or dialog starts only from UNKNOWN, and reset returns to it.
 * DialogHandler carries one result and its activity through dialog creation, clicks and dismissal,
 * and dismissal is what calls reset. The server reply is kept in private SharedPreferences so a
 * later dialog can skip the request.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the DialogFactory that UpgradeDialogFragment uses to build the upgrade dialog while
 * state is SHOWING_DIALOG.
 */
public class UpdateManager implements UpgradeDialogFragment.DialogFactory {
    protected static final String TAG = "UpdateUtils";
    /**
     * Non-negative values are states stored in the state field; the negative ones are return codes
     * from the public entry points saying why a request was refused.
     */
    public static final int CHECKING = 1;
    public static final int UNKNOWN = 0;
    public static final int SHOWING_DIALOG = 3;
    public static final int ALREADY_UPGRADE = 2;
    public static final int FORCE_UPGRADE = 4;
    public static final int DOWNLOADING = 6;
    public static final int DOWNLOADED = 7;
    public static final int NO_PERMISSION = -1;
    public static final int NO_CONTEXT = -2;
    public static final int ALREADY_RUNNING = -3;
    public static final int NO_CALLBACK = -4;
    public static final int NO_UPDATE_INFO = -5;
    public static final int NO_NET_WORK = -6;
    /**
     * SharedPreferences file and key that hold the raw server reply between sessions.
     */
    private static final String INFO_FILE = "upgrade";
    private static final String INFO_KEY = "update_info";
    /**
     * Request code passed to requestPermissions, so the calling activity's permission result
     * arrives with this value.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1011;
    /**
     * Set by updateNow(true) and cleared in sendInstallIntent after one silent install, so it
     * affects a single install only.
     */
    private boolean silentInstall;
    /**
     * When true, a "no new version" result shows a toast; set from updateIfNeed and cleared after
     * every handled result.
     */
    private boolean notifyNoUpdate;
    /**
     * Never changed here; while true, exitApp ends the process after an install.
     */
    private boolean exitOnFinish = true;
    private final String[] requiredPermissions = {"android.permission.READ_PHONE_STATE"};
    /**
     * Rebuilt on every checkPermissions call; updateIfNeed requests exactly the permissions listed
     * here.
     */
    private List<String> missingPermissions = new ArrayList<>();

    /**
     * The caller's context is held softly so an Activity is not kept alive, while the application
     * context is kept for toasts, services and starting activities.
     */
    private UpdateManager(Context c) {
        contextRef = new SoftReference<>(c);
        appContext = c.getApplicationContext();
    }

    /**
     * Lazy singleton with double-checked creation. Only a call with exactly one context creates
     * the instance or swaps the stored context; calls with no argument, as made from
     * DialogHandler, just return the existing instance and so must come after a one-argument call.
     */
    public static UpdateManager getInstance(Context... params) {
        if (params.length == 1) {
            Context c = params[0];
            UpdateManager _instance = instance;
            if (_instance == null) {
                synchronized (UpdateManager.class) {
                    if (instance == null) {
                        _instance = instance = new UpdateManager(c);
                        _instance.state = UNKNOWN;
                        // Bound to the main looper so toasts, dismissals and the delayed exit
                        // posted from background threads run on the UI thread.
                        _instance.mainHandler = new Handler(Looper.getMainLooper());
                        // Test mode is checked once, at creation, and rewrites the shared server
                        // URL for the rest of the process.
                        if (UpdateManager.isTestMode()) {
                            ServerConfig.serverUrl = "http://upgrade-test.example/AppUpgradeServer/api/singleUpdate";
                            Log.w(TAG, "switch2Test...");
                        }
                    }
                }
            } else if (c != _instance.contextRef.get()) {
                _instance.contextRef = new SoftReference<>(c);
            }
        }
        return instance;
    }

    /**
     * Returns null both when nothing was saved and after clearSavedUpdateInfo, which stores an
     * empty string that isEmpty treats as absent.
     */
    public static CheckResult getSavedUpdateInfo(Context c) {
        String updateInfoString = getSavedUpdateInfoString(c);
        if (!TextUtils.isEmpty(updateInfoString)) {
            return UpdateRequester.parseCheckResult(updateInfoString);
        }
        return null;
    }

    /**
     * Before Android M, permissions are granted at install time, so the list stays empty and the
     * check passes.
     */
    private boolean checkPermissions() {
        missingPermissions.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            collectMissingPermissions();
        }
        return missingPermissions.size() == 0;
    }

    private void collectMissingPermissions() {
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(appContext, requiredPermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(requiredPermissions[i]);
            }
        }
    }

    /**
     * Returns false only for UNKNOWN and CHECKING. Any other state means an upgrade is under way,
     * so it resumes that upgrade instead of checking: with a live downloader it installs the
     * finished file or re-shows the progress dialog; without one it installs from the download
     * path if DOWNLOADED, else toasts and opens AttachedActivity. Returning true makes
     * updateIfNeed stop.
     */
    private boolean isUpgrading() {
        Log.d(TAG, "isUpgrading  mState = " + state);
        switch (state) {
            case UNKNOWN:
            case CHECKING:
                return false;
            default:
                if (downloadService != null) {
                    Log.d(TAG, "mDownloadService  ...ing");
                    if (state == DOWNLOADED) {
                        Log.d(TAG, "mDownloadService  ...install test ");
                        sendInstallIntent(appContext, downloadService.apkFile);
                    } else {
                        Log.d(TAG, "mDownloadService  ...reAttachedDialog ");
                        downloadService.reattachDialog();
                    }
                } else {
                    if (state == DOWNLOADED) {
                        // installFromPath returns false for an empty path or missing file; that
                        // result is not used here.
                        String apkPath = UpdateDownloader.getDownloadPath(appContext);

                        Log.d(TAG, "apk file exist redirect install");
                        installFromPath(apkPath);
                    } else {
                        Log.d(TAG, "isUpgrading should show dialog, but now may just toast");
                        Toast.makeText(appContext,
                                        UpgradeStringIds.update_download_new_app_tips, Toast.LENGTH_SHORT)
                                .show();
                        // NEW_TASK is required because the activity is started from the
                        // application context, not from an Activity.
                        Intent i = new Intent(appContext, AttachedActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(i);
                    }
                }
                return true;
        }
    }

    /**
     * Reads two system properties by running getprop; the first is checked first and the second
     * only if the first is not exactly "1". Any IOException counts as not test mode.
     */
    private static boolean isTestMode() {
        try {
            //执行命令行的 getprop 命令
            String command = "getprop com.talletia.mifavor.upgrade.test";
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
            String result = in.readLine();
            if ("1".equals(result)) {
                return true;
            } else {
                process = Runtime.getRuntime().exec("getprop vendor.com.zte.mifavor.upgrade.test");
                in = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
                result = in.readLine();
                return "1".equals(result);
            }
        } catch (IOException e) {
            Log.e(TAG, "readProp", e);
            return false;
        }
    }

    /**
     * Drops every pending main-thread post, including a delayed exitApp or a queued toast, and
     * forgets the downloader and dialog handler so the next entry point starts from UNKNOWN with
     * fresh objects.
     */
    void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        state = UNKNOWN;
        downloadService = null;
        dialogListener = null;
    }

    /**
     * May return null once the soft reference has been cleared.
     */
    Context getContext() {
        return contextRef.get();
    }

    private void installApk(Context c, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileProvider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.putExtra("EXTRA_CALLING_PACKAGE", c.getPackageName());
        Context context = getContext();
        if (context instanceof Activity) {
            Log.d(TAG, "installApk  " + context.getClass() + " intent = " + intent.toString());
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 1012);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }
    }

    /**
     * Keeps the saved result only if it reports an update (code 1 or 2) and its version code is
     * above the installed one; otherwise the saved reply is erased and null returned. Example:
     * saved version code 120 and installed 120 gives null and clears the store, since that version
     * is already installed.
     */
    protected static CheckResult getValidUpdateInfo(Context context) {
        CheckResult checkResult = UpdateManager.getSavedUpdateInfo(context);
        Log.d(TAG, "hasSavedUpdateInfo checkResult:" + checkResult);
        if (null != checkResult) {
            int code = checkResult.getResultCode();
            boolean hasUpdate = hasUpdate(code);
            Log.d(TAG, "hasSavedUpdateInfo hasUpdate:" + hasUpdate);
            if (!hasUpdate || checkResult.getVersionCode() <= getVersionCode(context)) {
                UpdateManager.clearSavedUpdateInfo(context);
                checkResult = null;
            }
        }
        return checkResult;
    }

    /**
     * Creates one downloader lazily and reuses it until reset drops it.
     */
    UpdateDownloader getDownloadService() {
        if (null == downloadService) {
            downloadService = new UpdateDownloader(this, appContext);
        }
        return downloadService;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Caller-supplied check: checkUpdate reads IMSI and IMEI from getJsonResult before the request
     * and later delivers the result to onResult.
     */
    public abstract static class JsonRequest implements UpdateCallback {

        public abstract JSONObject getJsonResult();
    }

    /**
     * Receives the parsed result of a check started by doUpdate through UpdateThread.
     */
    protected interface UpdateCallback {

        void onResult(CheckResult checkResult);
    }

    public abstract static class VisitorCallback implements UpdateCallback {

        /**
         * Default handling only logs the result code; subclasses override to act on it.
         */
        @Override
        public void onResult(final CheckResult checkResult) {
            Log.d(TAG, "VisitorCallback resultCode:" + checkResult.getResultCode());
        }

    }

    /**
     * Written from calling threads and from the check and dialog threads; only checkUpdate and
     * checkAndShowDialog take a lock, on the requiredPermissions array, when leaving UNKNOWN.
     */
    int state;

    private UpdateDownloader downloadService;

    private SoftReference<Context> contextRef;
    private Context appContext;
    /**
     * Handler of the dialog now in progress; set by handleCheckResult and cleared by reset.
     */
    private DialogHandler dialogListener;

    /**
     * The first successful or failed lookup is cached for the process lifetime. If the lookup
     * throws, 0 is cached, so any saved version code above 0 then counts as newer.
     */
    protected static int getVersionCode(Context ctx) {
        if (null != cachedVersionCode) {
            return cachedVersionCode;
        }
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedVersionCode = versionCode;
    }

    private static Integer cachedVersionCode;
    /**
     * Null when nothing was ever saved, an empty string after a clear.
     */
    protected static String getSavedUpdateInfoString(Context c) {
        SharedPreferences sp = c.getSharedPreferences(INFO_FILE, Context.MODE_PRIVATE);
        return sp.getString(INFO_KEY, null);
    }

    /**
     * Streams the APK into a new full-install session in 1 MiB chunks, fsyncs before the write
     * stream closes, then commits with a broadcast PendingIntent that receives the install status.
     * Returns 0 once commit is issued, since installation finishes asynchronously, and -1 on an
     * I/O or security error.
     */
    public int installByPackageInstaller(Context context, File apk) {
        int result = -1;
        int RW_CHUNK_SIZE = 1024 * 1024;
        PackageInstaller.SessionParams sessionParams =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        final File file = new File(apk.getAbsolutePath());
        try {
            // The session id also serves as the PendingIntent request code, keeping intents for
            // different sessions distinct.
            int sessionId = packageInstaller.createSession(sessionParams);
            try (PackageInstaller.Session session = context.getPackageManager()
                    .getPackageInstaller().openSession(sessionId)) {
                try (InputStream in = new FileInputStream(file)) {
                    // Declaring the full file length up front lets the installer reserve space for
                    // the write.
                    try (OutputStream out = session.openWrite(file.getName(), 0, file.length())) {
                        byte[] buffer = new byte[RW_CHUNK_SIZE];
                        while (true) {
                            int readBytes = in.read(buffer);
                            if (readBytes != -1) {
                                out.write(buffer, 0, readBytes);
                            } else {
                                // Forces the written bytes to storage before the stream is closed
                                // and the session committed.
                                session.fsync(out);
                                break;
                            }
                        }
                    }
                }
                // the written streams must be closed before the session is committed
                session.commit(PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        new Intent(),
                        PendingIntent.FLAG_UPDATE_CURRENT
                ).getIntentSender());
            }
            result = 0;
        } catch (IOException | SecurityException ex) {
            Log.e(TAG, "Installing package failed.", ex);
            result = -1;
        }
        return result;
    }

    /**
     * Runs pm install with -r to replace the installed app, for user 0, naming this package as
     * installer; spaces in the path are escaped for the shell. The outcome is only logged.
     */
    private void installSilently(Context context, File file) {
        String path = file.getAbsolutePath();
        StringBuilder result = new StringBuilder(128);
        String cmd = "pm install -r --user 0 -i " + context.getPackageName() + " " + path.replace(" ", "\\ ");
        ShellUtils.CommandResult commandResult = ShellUtils.runCommand(cmd, false, true);

        result.append("installSilencely:").append(commandResult.result).append(" filePath:")
                .append(path);
        Log.d(TAG, result.toString());
    }

    /**
     * Writes an empty string instead of removing the key; commit is synchronous, so a read right
     * after sees the cleared value.
     */
    protected static void clearSavedUpdateInfo(Context c) {
        SharedPreferences sp = c.getSharedPreferences(INFO_FILE, Context.MODE_PRIVATE);
        sp.edit().putString(INFO_KEY, "").commit();
    }

    /**
     * Returns 0 both when an upgrade was resumed and when a new check started. isByMenu becomes
     * notifyNoUpdate so a menu-triggered check toasts when there is nothing new; only a single
     * VisitorCallback argument is passed on. When a permission is missing, the check is not
     * started and the caller must call again after the grant; the request needs an Activity
     * context, else NO_CONTEXT.
     */
    public int updateIfNeed(boolean isByMenu, VisitorCallback... args) {
        Log.d(TAG, "VZL updateIfNeed");
        int result = 0;
        if (isUpgrading()) {
            Log.d(TAG, "updateIfNeed  isUpgrading ");
            return result;   //已经显示升级对话框
        }
        if (UNKNOWN == state) {//只允同一时刻，一个检测过程
            if (checkPermissions()) {
                if (isNetworkConnected(appContext)) {
                    state = CHECKING;
                    notifyNoUpdate = isByMenu;
                    VisitorCallback visitor = null;
                    if (args.length == 1) {
                        visitor = args[0];
                    }
                    doUpdate(visitor);
                    Log.d(TAG, "checkVersion start..");
                } else {
                    result = NO_NET_WORK;
                }
            } else {
                Log.d(TAG, "checkVersion requestPermissions start..");
                Context context = getContext();
                if (null != context && context instanceof Activity) {
                    String[] permissions = new String[missingPermissions.size()];
                    permissions = missingPermissions.toArray(permissions);
                    ActivityCompat.requestPermissions((Activity) context, permissions,
                            REQUEST_READ_PHONE_STATE);
                    result = NO_PERMISSION;
                } else {
                    Log.w(TAG, "The context is not activity");
                    result = NO_CONTEXT;
                }
            }
        } else {
            result = ALREADY_RUNNING;
            Log.w(TAG, "The Check is running mState:" + state);
        }
        return result;
    }

    /**
     * Counts as connected only with an active network that reports isConnected and the CONNECTED
     * state; a null context or manager gives false.
     */
    private boolean isNetworkConnected(Context c) {
        if (c != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides by comparing the active network's type name case-insensitively with "WIFI"; no
     * active network gives false.
     */
    boolean isWifi(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                String typeName = networkInfo.getTypeName();
                return "WIFI".equalsIgnoreCase(typeName);
            }
        }
        return false;
    }

    /**
     * Returns NO_CALLBACK for a null request, NO_NET_WORK when offline, ALREADY_RUNNING unless
     * state is UNKNOWN, else 0. State is checked again inside the lock so two callers cannot both
     * start a check.
     */
    public int checkUpdate(JsonRequest request) {
        int result;
        if (request != null) {
            if (isNetworkConnected(appContext)) {
                result = ALREADY_RUNNING;
                if (state == UNKNOWN) {
                    synchronized (requiredPermissions) {
                        if (state == UNKNOWN) {
                            state = CHECKING;
                            JSONObject json = request.getJsonResult();
                            if (json != null) {
                                try {
                                    // The identifiers go into static fields read by the request.
                                    // IMSI is read first, so if that key is missing the
                                    // JSONException skips IMEI too and the check still runs.
                                    UpdateParams.subscriberId = json.getString("IMSI");
                                    UpdateParams.deviceId = json.getString("IMEI");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            doUpdate(request);
                            result = 0;
                        }
                    }
                }
            } else {
                result = NO_NET_WORK;
            }
        } else {
            result = NO_CALLBACK;
        }
        return result;
    }

    /**
     * Only a single true argument turns on silent install; a false argument does not clear an
     * earlier true. A live Activity whose window is visible gets the dialog from the saved result
     * at once; otherwise AttachedActivity is started in a new task and 0 is returned.
     */
    public int updateNow(boolean... silent) {
        Log.d(TAG, "updateNow len:" + silent.length);
        int result;
        if (isNetworkConnected(appContext)) {
            if (state == UNKNOWN) {
                boolean visible = false;
                result = 0;
                if (silent.length == 1 && silent[0]) {
                    silentInstall = true;
                }
                Context context = getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        int visibility = activity.getWindow().getDecorView().getVisibility();
                        Log.d(TAG, "updateNow visible:" + visibility);
                        if (visibility == View.VISIBLE) {
                            visible = true;
                        }
                    }
                }
                if (visible) {
                    // Shows the dialog from the saved reply only, without a new server request;
                    // the result may be NO_UPDATE_INFO or ALREADY_RUNNING.
                    result = checkAndShowDialog((Activity) context, null);
                } else {
                    Intent intent = new Intent(appContext, AttachedActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            } else {
                Log.d(TAG, "updateNow ALREADY_UPGRADE state:" + state);
                result = ALREADY_RUNNING;
            }
        } else {
            result = NO_NET_WORK;
        }
        return result;
    }

    /**
     * Holds one check result, the showing activity and a dismiss callback for the life of one
     * upgrade dialog, and answers its buttons and dismissal.
     */
    static class DialogHandler implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        DialogHandler(CheckResult checkResult, Activity activity, DismissCallback cb) {
            updateInfo = checkResult;
            activityRef = new SoftReference<>(activity);
            dismissCallback = cb;
        }

        /**
         * Sets the factory createDialog delegates to; handleCheckResult sets it to the manager.
         */
        void setListener(UpgradeDialogFragment.DialogFactory listener) {
            fragmentListener = listener;
        }

        UpgradeDialogFragment getFragment() {
            return fragmentRef != null ? fragmentRef.get() : null;
        }

        CheckResult getUpdateInfo() {
            return updateInfo;
        }

        /**
         * Positive starts the download with this handler. Negative on a forced update sets
         * FORCE_UPGRADE and asks again: confirming exits the app, declining starts the download.
         * Negative on an optional update does nothing here; the ensuing dismissal resets the
         * manager.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "dialog onClick");
            Activity activity = getActivity();
            if (activity != null) {
                UpdateManager manager = UpdateManager.getInstance();
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    Log.d(TAG, "BUTTON_POSITIVE onClick");
                    manager.getDownloadService().start(this);
                } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                    Log.d(TAG, "BUTTON_NEGATIVE onClick");
                    if (updateInfo.isForceUpdate()) {
                        manager.state = FORCE_UPGRADE;
                        Log.d(TAG, "isForceUpdate");
                        String msg = activity.getString(UpgradeStringIds.update_force_info,
                                updateInfo.getOneWordsAppDesc());
                        UpdateDialogs.showUpdateDialog(activity, msg, isPositiveButton -> {
                            Log.d(TAG, "isPositiveButton:" + isPositiveButton);
                            if (isPositiveButton) {
                                manager.exitApp(activity);
                            } else {
                                manager.getDownloadService().start(this);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Cleans up only in SHOWING_DIALOG, DOWNLOADING or DOWNLOADED, or when called with null,
         * which internal callers use to force it. A running download is cancelled, the manager
         * reset and the callback run, then every field is cleared so a repeat call finds no
         * callback to run again.
         */
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            UpdateManager manager = UpdateManager.getInstance();
            Log.d(TAG, "state:" + manager.state + " dialogInterface:" + dialogInterface);
            if (manager != null && (manager.state == SHOWING_DIALOG
                    || manager.state == DOWNLOADED
                    || manager.state == DOWNLOADING
                    || null == dialogInterface)) {
                Log.d(TAG, "do finish");
                if (manager.state == DOWNLOADING) {
                    manager.getDownloadService().cancelDownload();
                }
                manager.reset();
                if (null != dismissCallback) {
                    dismissCallback.onDismiss();
                }
                fragmentListener = null;
                updateInfo = null;
                dismissCallback = null;
                activityRef = null;
                fragmentRef = null;
            }
        }

        /**
         * Without a factory it builds a plain error dialog whose OK calls onDismiss(null), which
         * resets the manager.
         */
        Dialog createDialog(Activity activity) {
            Dialog dialog;

            if (null != fragmentListener) {
                dialog = fragmentListener.createDialog(activity);
            } else {
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);
                dialogBuilder.setTitle(UpgradeStringIds.update_check_error);
                dialogBuilder.setPositiveButton(UpgradeStringIds.update_alert_ok,
                        (DialogInterface dialogInterface, int which) -> {
                            onDismiss(null);
                        });
                Log.w(TAG, "No DialogBuilder is set");
                dialog = dialogBuilder.create();
            }
            return dialog;
        }

        Activity getActivity() {
            return activityRef.get();
        }

        /**
         * Called when a fragment attaches, for example after recreation; references are only
         * replaced when the instance differs.
         */
        void attachActivity(Activity activity,
                            UpgradeDialogFragment fragment) {
            if (activityRef == null || activityRef.get() != activity) {
                activityRef = new SoftReference<>(activity);
            }
            if (fragmentRef == null || fragmentRef.get() != fragment) {
                fragmentRef = new SoftReference<UpgradeDialogFragment>(fragment);
            }
        }

        private SoftReference<UpgradeDialogFragment> fragmentRef;
        private DismissCallback dismissCallback;
        private CheckResult updateInfo;
        private SoftReference<Activity> activityRef;
        private UpgradeDialogFragment.DialogFactory fragmentListener;
    }

    Handler mainHandler;

    /**
     * Returns ALREADY_RUNNING unless state is UNKNOWN. A valid saved result moves state to
     * ALREADY_UPGRADE, which also blocks other entry points, and is handled on a new thread; with
     * none, the manager is reset, the callback runs at once and NO_UPDATE_INFO is returned.
     */
    int checkAndShowDialog(Activity activity, DismissCallback callback) {
        int result = ALREADY_RUNNING;
        if (state == UNKNOWN) {
            synchronized (requiredPermissions) {
                if (state == UNKNOWN) {
                    CheckResult checkResult = getValidUpdateInfo(appContext);
                    if (null != checkResult) {
                        state = UpdateManager.ALREADY_UPGRADE;
                        Thread handleCheckResultThread = new Thread(() -> {
                            handleCheckResult(new DialogHandler(checkResult, activity, callback));
                        });
                        handleCheckResultThread.start();
                        result = 0;
                    } else {
                        reset();
                        if (null != callback) {
                            callback.onDismiss();
                        }
                        result = NO_UPDATE_INFO;
                        Log.w(TAG, "No updateInfo is saved");
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns false for an empty path or a missing file, true once the install was sent.
     */
    boolean installFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (file.exists()) {
            sendInstallIntent(appContext, file);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns null unless a handler exists and state is SHOWING_DIALOG. Version, size and release
     * notes come from the handler's result; a forced update makes the dialog non-cancellable, and
     * both buttons route to DialogHandler.onClick.
     */
    @Override
    public Dialog createDialog(Activity activity) {
        if (null != dialogListener && state == SHOWING_DIALOG) {
            CheckResult result = dialogListener.getUpdateInfo();

            View dialogView =
                    LayoutInflater.from(appContext).inflate(UpgradeLayoutIds.dialog_update_layout,
                            null);
            TextView tv = dialogView.findViewById(UpdateIds.update_version);
            String version = result.getVersion();
            tv.setText(appContext.getString(
                    UpgradeStringIds.update_version, version));

            tv = dialogView.findViewById(UpdateIds.update_size);
            tv.setText(appContext.getString(UpgradeStringIds.update_size, result.getApkSizeText()));
            tv = dialogView.findViewById(UpdateIds.update_info);
            tv.setText(result.getReleaseNotes());

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(UpgradeStringIds.update_update_title);
            builder.setView(dialogView);

            if (result.isForceUpdate()) {
                builder.setCancelable(false);
            }
            builder.setPositiveButton(UpgradeStringIds.update_alert_yes, dialogListener);
            builder.setNegativeButton(UpgradeStringIds.update_alert_no, dialogListener);


            return builder.create();
        } else {
            return null;
        }
    }

    /**
     * The fragment tag is the numeric state, "3" while SHOWING_DIALOG. With no activity left, the
     * handler is dismissed with null, resetting the manager, and false is returned.
     */
    boolean showDialog() {
        if (null != dialogListener) {
            Activity activity = dialogListener.getActivity();
            UpgradeDialogFragment dialog;
            String tag = String.valueOf(state);
            if (null == activity) {
                dialogListener.onDismiss(null);
                return false;
            } else {
                dialog = new UpgradeDialogFragment();
                dialog.show(activity.getFragmentManager(), tag);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the current handler, or null when no upgrade dialog is in progress.
     */
    DialogHandler attachDialogFragment(Activity a, UpgradeDialogFragment f) {
        DialogHandler result = dialogListener;
        if (null != dialogListener) {
            dialogListener.attachActivity(a, f);
        }
        return result;
    }

    /**
     * Codes 1 and 2 mean a new version: the handler becomes current and the dialog is shown. Code
     * 0 deletes any old download and then falls through to notifyResult like every other code.
     */
    void handleCheckResult(DialogHandler result) {
        CheckResult checkResult = result.getUpdateInfo();
        switch (checkResult.getResultCode()) {
            // a new version is available
            case 1:
            case 2:
                dialogListener = result;
                dialogListener.setListener(this);
                state = UpdateManager.SHOWING_DIALOG;
                showDialog();
                break;
            case 0: {
                Log.d(TAG, "No new version found");
                UpdateDownloader.deleteOldDownload(appContext);
            }
            default:
                notifyResult(checkResult.getResultCode(), result);
                break;
        }
        this.notifyNoUpdate = false;
    }

    /**
     * Maps result codes to toast text: 0 only when notifyNoUpdate is set, -3 data error, -2
     * network error, -1 generic error; other codes show nothing. The toast and dismissal are
     * posted to the main thread because callers may be on a background thread; without a toast,
     * dismissal runs on the calling thread.
     */
    private void notifyResult(int resultCode, DialogHandler result) {
        int strId = -1;
        switch (resultCode) {
            case 0:
                if (notifyNoUpdate) {
                    strId = UpgradeStringIds.update_alert_not_need;
                }
                break;
            case -3:
                strId = UpgradeStringIds.update_check_error_data;
                break;
            case -2:
                strId = UpgradeStringIds.update_check_error_net;
                break;
            case -1:
                strId = UpgradeStringIds.update_check_error;
                break;
        }
        if (strId != -1) {
            String info = appContext.getString(strId);
            mainHandler.post(() -> {
                Toast.makeText(appContext, info, Toast.LENGTH_SHORT).show();
                result.onDismiss(null);
            });
        } else {
            result.onDismiss(null);
        }
    }

    /**
     * A new requester and thread are made per check, and the server URL is read at call time, so a
     * test-mode switch applies.
     */
    private void doUpdate(UpdateCallback callback) {
        Log.d(TAG, "doUpdate start..");
        UpdateRequester checker = new UpdateRequester(appContext, this);
        new UpdateThread(appContext, checker, callback, ServerConfig.serverUrl).start();
    }

    /**
     * The exit runs 500 ms later on the main thread, and a reset in between removes it. If
     * System.exit throws, the process is killed directly.
     */
    void exitApp(final Context context) {
        if (!exitOnFinish) {
            Log.d(TAG, "exitApp return because set");
            return;
        }
        Log.d(TAG, "exitApp start..");
        mainHandler.postDelayed(() -> {
            try {
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, 500L);
    }

    /**
     * Normally opens the installer UI and exits afterwards only when the download was a forced
     * update. In silent mode, Android P and later use a PackageInstaller session and older
     * versions a pm shell command; the flag is then cleared and the app exits whatever the
     * outcome.
     */
    public void sendInstallIntent(Context context, File apk) {
        Log.d(TAG, "sendInstallIntent silent:" + silentInstall + " this:" + this);
        if (!silentInstall) {
            installApk(context, apk);
            if (null != downloadService && downloadService.isForceUpdate()) {
                exitApp(context);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                installByPackageInstaller(context, apk);
                Log.d(TAG, "sendInstallIntentPMS");
            } else {
                installSilently(context, apk);
                Log.d(TAG, "installSilencely");
            }
            silentInstall = false;
            exitApp(context);
        }
    }

    /**
     * commit writes synchronously, so getSavedUpdateInfo sees the new reply right after this
     * returns.
     */
    protected static void saveUpdateInfo(Context context, String result) {
        SharedPreferences sp = context.getSharedPreferences(INFO_FILE, Context.MODE_PRIVATE);
        sp.edit().putString(INFO_KEY, result).commit();
    }

    /**
     * Codes 0, 1 and 2 are valid replies; hasUpdate accepts only 1 and 2.
     */
    protected static boolean isValidState(int resultCode) {
        return resultCode == 1 || resultCode == 2 || resultCode == 0;
    }

    public static boolean hasUpdate(int resultCode) {
        return resultCode == 1 || resultCode == 2;
    }

    /**
     * Set once by the first getInstance call with one context and never cleared.
     */
    private static UpdateManager instance;

}
