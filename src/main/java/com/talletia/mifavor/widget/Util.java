package com.talletia.mifavor.widget;

import android.content.Context;
import android.provider.Settings;

public class Util {
    /** Whether the system shows motion effects: off when animations are switched off. */
    public static boolean getDisplayMotionEffect(Context context) {
        // A missing setting counts as 1, so effects stay on unless the scale is exactly 0.
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }
}
