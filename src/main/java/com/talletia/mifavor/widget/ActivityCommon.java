package com.talletia.mifavor.widget;

import android.app.Activity;
import android.view.View;

/**
 * What the mifavor activities share: the activity's window decor. The stock window needs no
 * styling of its own on create or destroy.
 */
public class ActivityCommon {
    private final Activity activity;

    public ActivityCommon(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * This is the window's top-level view, which the window creates on first call if needed.
     */
    public View getFromDecor() {
        return activity.getWindow().getDecorView();
    }
}
