/*
 * Builds the two non-cancelable alert dialogs of the update flow: one asks whether to update and
 * one reports an error. The pressed button is reported through ConfirmCallback, true for the
 * positive button and false for the negative one. Before showing, each dialog sets its window type
 * to suit the kind of context, so it can appear without an activity.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.mifavor.widget.AlertDialog;

public class UpdateDialogs {

    public static void showUpdateDialog(Context context, String message, ConfirmCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UpgradeStringIds.update_alert_title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(UpgradeStringIds.update_alert_ok,
                (dialog, which) -> {
                    // A null listener is allowed; the press is then not reported.
                    if (listener != null) {
                        listener.onConfirm(true);
                    }
                });

        builder.setNegativeButton(UpgradeStringIds.update_alert_cancel,
                (dialog, which) -> {
                    if(listener != null){
                        listener.onConfirm(false);
                    }
                });

        Dialog dialog = builder.create();
        applyWindowType(dialog, context);
        dialog.show();
    }

    public static void showErrorDialog(Context context, String message, boolean isFinish, ConfirmCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UpgradeStringIds.update_alert_title);
        builder.setCancelable(false);
        View layoutView = LayoutInflater.from(context).inflate(UpgradeLayoutIds.dialog_error_layout, null);
        TextView errorInfo = layoutView.findViewById(UpdateIds.error_info);
        errorInfo.setText(message);
        builder.setView(layoutView);
        // Only one button is added: the positive one when isFinish is true, otherwise the negative
        // one. Each error dialog therefore reports a fixed answer.
        if (isFinish) {
            builder.setPositiveButton(UpgradeStringIds.update_alert_ok,
                    (dialog, which) -> {
                        if (listener != null) {
                            listener.onConfirm(true);
                        }
                    });
        } else {
            builder.setNegativeButton(UpgradeStringIds.update_alert_cancel,
                    (dialog, which) -> {
                        if (listener != null) {
                            listener.onConfirm(false);
                        }
                    });
        }
        Dialog dialog = builder.create();
        applyWindowType(dialog, context);
        dialog.show();
    }
    /**
     * Application contexts get an overlay window, which on Android needs the draw-over-other-apps
     * permission. Other non-activity contexts get the keyguard dialog type, and activity contexts
     * keep the default. This must run before show, which adds the window.
     */
    protected static void applyWindowType(Dialog dialog, Context context){
        if(context instanceof Application){
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if(!(context instanceof Activity)){
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
    }

    public interface ConfirmCallback{
        void onConfirm(boolean confirm);
    }
}
