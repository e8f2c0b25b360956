/*
 * Shows the update check on screen. On creation it asks the shared UpdateManager to check and show
 * its dialog, and it finishes itself once that dialog is dismissed.
 */
package com.talletia.mifavor.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.SoftReference;

public class AttachedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateManager manager = UpdateManager.getInstance(this);
        manager.checkAndShowDialog(this, new DismissFinisher(this));
    }

    private static class DismissFinisher implements UpdateManager.DismissCallback {
        /**
         * A soft reference, so the callback does not strongly reach the activity; if the activity
         * has been collected, dismissal does nothing.
         */
        private SoftReference<Activity> activityRef;

        DismissFinisher(Context context) {
            // The cast assumes an Activity; the only shown caller passes this activity.
            this.activityRef = new SoftReference<>((Activity) context);
        }

        @Override
        public void onDismiss() {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
