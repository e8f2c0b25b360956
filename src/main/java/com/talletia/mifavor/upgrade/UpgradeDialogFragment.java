/*
 * Hosts the update dialogs in a DialogFragment whose dialog comes from the controller that
 * UpdateManager returns on attach. onCreateDialog delegates to that controller. onDismiss forwards
 * only when this fragment is still the controller's current one, so a replaced fragment's
 * dismissal is ignored.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class UpgradeDialogFragment extends DialogFragment {

    private static final String TAG = UpgradeDialogFragment.class.getSimpleName();
    private UpdateManager.DialogHandler dialogController;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogController = UpdateManager.getInstance().attachDialogFragment(this.getActivity(), this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return dialogController.createDialog(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dialogController == null || this != dialogController.getFragment()) {
            Log.d(TAG, TAG + " not equal");
            return;
        }
        // Detaches the dialog's dismiss and cancel listeners before the controller is told.
        Dialog ownDialog = getDialog();
        if (ownDialog != null) {
            ownDialog.setOnDismissListener(null);
            ownDialog.setOnCancelListener(null);
        }
        dialogController.onDismiss(dialog);
        Log.d(TAG, TAG + " onDismiss");
    }


    /**
     * Implemented by UpdateDownloader to build the progress dialog for a given activity.
     */
    public interface DialogFactory {

        Dialog createDialog(Activity activity);
    }

}
