/*
 * Downloads the update package, shows its progress dialog, verifies the file and hands it to
 * UpdateManager for installing. start records the controller and update info and runs run on a new
 * thread. run picks the save path, lets the manager install an existing file, or starts
 * DownloadClient and has the manager show the dialog. Client callbacks become messages 1, 2 and 3
 * on a main-looper handler, which updates the views, verifies the finished file or maps a failure
 * to an error dialog. The running flag gates those messages, cached labels let createDialog
 * rebuild the views, and reset ends the session.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressBarZTE;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateDownloader implements Runnable, UpgradeDialogFragment.DialogFactory {
    /**
     * Package-visible so DownloadConfirmListener can reach it. It is cleared at the end of reset.
     */
    UpdateManager manager;

    Context context;

    CheckResult updateInfo;

    File apkFile;

    /**
     * The progress labels are kept as text so that createDialog can rebuild the views with the
     * current values.
     */
    String sizeLabel;
    String progressText;

    private int progress;

    private ProgressBarZTE progressBar;

    private TextView sizeText;

    private TextView percentText;

    private AlertDialog dialog;
    private UpdateManager.DialogHandler dialogController;

    private String errorMessage = null;

    /**
     * Runs on the main thread. Message 1 carries the percent in obj, 2 the failure code in arg1
     * and 3 the finished file in obj; anything arriving while running is false is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (!running) {
                Log.w("UpdateUtils_DS", "onDownloading after finish");
                return;
            }
            switch (msg.what) {
                case 1:
                    int progress = (int) msg.obj;
                    updateProgress(progress);
                    break;

                case 2:
                    onFailed(msg.arg1);
                    break;

                case 3:
                    final File file = (File) msg.obj;
                    onDownloadComplete(file);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * True from the start of run until reset; while it is false the handler ignores download
     * messages.
     */
    private boolean running = false;

    public UpdateDownloader(UpdateManager manager, Context context) {
       this.manager = manager;
        this.context = context;
    }

    /**
     * Ends the session: state becomes DOWNLOADED, queued messages are removed and later ones
     * ignored, the dialog is cancelled through a posted task, and a forced update exits the app.
     * It needs updateInfo from start. manager is cleared last because exitApp still uses it;
     * afterwards, methods that go through manager can no longer be used on this instance.
     */
    final void reset() {
        manager.state = UpdateManager.DOWNLOADED;
        running = false;
        errorMessage = null;
        progressBar = null;
        manager.mainHandler.post(() -> {
            if (dialog != null)
                dialog.cancel();
        });
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (updateInfo.isForceUpdate()) {
            this.manager.exitApp(context);
        }
        this.manager = null;
    }

    private void showErrorDialog() {
        // The error dialog needs the controller's current activity; without one, nothing is shown.
        // The message is copied first, so the posted task shows the value it has at this moment.
        Context toastContext = dialogController.getActivity();
        String message = errorMessage;
        if (toastContext != null) {
            manager.mainHandler.post(()  -> UpdateDialogs.showErrorDialog(toastContext,
                        message, true, new DownloadConfirmListener(this)));
        }
    }



    private boolean forceUpdate = false;

    public void run() {
        String apkPath = getDownloadPath(context);
        Log.d("UpdateUtils_DS", "run " + apkPath);

        if (apkPath != null) {
            // When installFromPath returns true, nothing is downloaded and no progress dialog is
            // shown.
            if (manager.installFromPath(apkPath)) {
                Log.d("UpdateUtils_DS", "apk file exist redirect install");
                return;
            }

            forceUpdate = updateInfo.isForceUpdate();
            String downloadUrl = updateInfo.getDownloadUrl();
            apkFile = new File(apkPath);
            // running must be true before any callback reaches the handler, or the message would
            // be dropped.
            running = true;
            errorMessage = null;
            DownloadClient.getInstance().download(encodeUrl(downloadUrl), apkPath, new DownloadClient.DownloadCallback() {
                @Override
                public void onProgress(int percent) {
                    handler.obtainMessage(1, percent).sendToTarget();
                }

                @Override
                public void onFailed(int code) {
                    handler.obtainMessage(2, code, 0).sendToTarget();
                }

                @Override
                public void onComplete(File file) {
                    handler.obtainMessage(3, file).sendToTarget();
                }
            });
            initProgress();
        } else {
            // Set here too, so the storage failure below reaches onFailed instead of being
            // dropped.
            running = true;
            handler.obtainMessage(2, 1006, 0).sendToTarget();

        }
    }

    /**
     * Returns the canonical path of a fixed file name in the app's external downloads directory,
     * creating the directory when it is missing. The result is null when there is no such
     * directory, it cannot be created, or the path cannot be resolved. Because the name is fixed,
     * each download overwrites the previous file.
     */
    static String getDownloadPath(Context context) {
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (null != downloadDir) {
            boolean created = false;
            if (!downloadDir.exists()) {
                try {
                    created = downloadDir.mkdirs();
                } catch (SecurityException e) {
                    Log.e("UpdateUtils_DS", "create downloadDir failed", e);
                }
            } else {
                created = true;
            }
            if (created) {
                File saveFile = new File(downloadDir + File.separator + "updateBean.apk");
                Log.d("UpdateUtils_DS", "prepareDownloadEnv may delete file " + saveFile.getAbsolutePath());
                try {
                    return saveFile.getCanonicalPath();
                } catch (IOException e) {
                    Log.e("UpdateUtils_DS", "getCanonicalPath failed", e);
                }
            }
        }
        return null;
    }

    private void initProgress() {
        progress = 0;
        progressText = "0%";
        // For an apkSize of 5,242,880 bytes, this starts as "0MB/5.0MB".
        sizeLabel = "0MB/" + updateInfo.getApkSizeText();
        manager.showDialog();
    }

    /**
     * Shows the existing progress dialog again, but only while a download runs and the dialog is
     * hidden; it never creates one.
     */
    void reattachDialog() {
        Log.d("UpdateUtils_DS", "reattachDialog isRunning = " + running);
        if (running && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Relies on createDialog having bound the views. The downloaded size is derived from the
     * percent, not from bytes: 40% of 5,242,880 bytes gives 40 * 5,242,880 / 104,857,600 = 2.0, so
     * the label reads "2.0MB/5.0MB".
     */
    private void updateProgress(int progress) {
        Log.d("UpdateUtils_DS", "progress:" + progress);
        progressBar.setProgress(progress);
        progressText = progress + "%";
        percentText.setText(progressText);

        float fSize = (float) progress * updateInfo.getApkSize() / (1024 * 1024 * 100);

        String text = String.format("%.1fMB/", fSize) + updateInfo.getApkSizeText();
        sizeLabel = text;
        sizeText.setText(text);
    }

    void start(UpdateManager.DialogHandler dialogController) {
        this.dialogController = dialogController;
        this.dialogController.setListener(this);
        this.manager.state = 5;
        this.updateInfo = dialogController.getUpdateInfo();
        new Thread(this).start();
    }

    /**
     * The labels reach 100% even if the check then fails. The file is accepted only if it exists,
     * its length equals apkSize exactly and its MD5 matches; otherwise failure 1100 shows the
     * package error. On success, the install intent is sent before reset clears the manager.
     */
    private void onDownloadComplete(File file){
        progress = 100;
        progressText = "100%";
        sizeLabel = updateInfo.getApkSizeText() + "/" + updateInfo.getApkSizeText();
        if (progressBar != null) {
            progressBar.setProgress(100);
            progressText = "100%";
            percentText.setText(progressText);
            sizeText.setText(updateInfo.getApkSizeText() + "/" + updateInfo.getApkSizeText());
        }
        boolean valid = false;
        if (file != null && file.exists()) {
            valid = updateInfo.getApkSize() == file.length();
            if (!valid) {
                Log.w("UpdateUtils_DS", "DownloadService apk is not completed");
            } else {
                valid = matchesMd5(file, updateInfo.getApkMd5());
                if (!valid) {
                    Log.w("UpdateUtils_DS", "DownloadService apk md5 mismatch");
                }
            }
        }
        // A failure is reset when its error dialog is confirmed.
        if (valid) {
            Log.d("UpdateUtils_DS", "onPostExecute is completed");
            manager.sendInstallIntent(context, file);
            reset();
        } else {
            onFailed(1100);
        }


    }

    /**
     * Called through the dialog fragment whenever it needs a dialog, so the views are re-bound to
     * a fresh layout and filled from the cached labels. A forced update makes the dialog
     * non-cancelable, and the negative button cancels the download.
     */
    @Override
    public Dialog createDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(UpgradeStringIds.update_download_new_app_title);
        if (updateInfo.isForceUpdate()) {
            builder.setCancelable(false);
        } else {
            builder.setCancelable(true);
        }
        View layoutView = LayoutInflater.from(context).inflate(UpgradeLayoutIds.dialog_progress_layout, null);
        sizeText = layoutView.findViewById(UpdateIds.progress_size);
        sizeText.setText(sizeLabel);

        percentText = layoutView.findViewById(UpdateIds.progress_percent);

        progressBar = layoutView.findViewById(UpdateIds.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(progress);

        percentText.setText(progressText);

        builder.setView(layoutView);
        builder.setNegativeButton(UpgradeStringIds.update_alert_cancel, (dialogInterface, which) -> cancelDownload());

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        manager.state = UpdateManager.DOWNLOADING;


        return dialog;
    }

    /**
     * Resolves the path the same way a download does, which may create the directory, then deletes
     * that file if it is present.
     */
    static void deleteOldDownload(Context context) {
        deleteFileByPath(getDownloadPath(context));
    }

    static String encodeUrl(String downloadUrl) {
        String[] urls = downloadUrl.split("/");
        for (int i = 1; i < urls.length; i++) {

            try {
                // Only the path is encoded: the host segment may hold a port.
                urls[i] = i < 3 ? urls[i] : URLEncoder.encode(urls[i], "GB2312");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urls[0] = urls[0] + "/" + urls[i];
        }
        urls[0] = urls[0].replaceAll("\\+", "%20");
        return urls[0];
    }

    /**
     * An empty or missing expected digest fails, so a package without one is never installed. The
     * file is hashed in 8 KB chunks and formatted as lowercase hex, then compared ignoring case
     * with the trimmed expected value. A read error also fails.
     */
    private static boolean matchesMd5(File file, String expectedMd5) {
        if (TextUtils.isEmpty(expectedMd5)) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expectedMd5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e("UpdateUtils_DS", "md5 calculation failed", e);
            return false;
        }
    }

    private static void deleteFile(File file) {
        if (file.exists()) {
            Log.d("UpdateUtils_DS", "deleteFile file " + file.getAbsolutePath());
            file.delete();
        }
    }


    boolean isForceUpdate(){
        return forceUpdate;
    }
    private static void deleteFileByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        Log.d("UpdateUtils_DS", "deleteFile filePath " + filePath);
        deleteFile(file);
    }

    /**
     * The cancelled call may still report a failure, but reset has already cleared running and the
     * message queue, so the handler drops it.
     */
    void cancelDownload() {
        DownloadClient.getInstance().cancel();
        reset();
    }

    /**
     * Codes 1002, 1004 and 1005 show the network message, 1006 and 1007 the storage message, and
     * 1100 the package message; any other code shows a generic message.
     */
    private void onFailed(int resultCode) {
        Log.d("UpdateUtils_DS", "onFailedExecute reason: " + resultCode);
        switch (resultCode) {
            case 1002:
            case 1004:
            case 1005:
                errorMessage = context.getResources().getString(UpgradeStringIds.update_network_error);
                break;
            case 1006:
            case 1007:
                errorMessage = context.getResources().getString(UpgradeStringIds.update_sdcard_error);
                break;
            case 1100:
                errorMessage = context.getResources().getString(UpgradeStringIds.update_apk_error);
                break;
            default:
                errorMessage = context.getResources().getString(UpgradeStringIds.update_alert_error);
                break;
        }
        showErrorDialog();
    }

}
