package com.talletia.mifavor.custom;

import android.content.Context;
import android.util.TypedValue;

import com.talletia.extres.R;

public class Config {
    /** A mifavor theme is one that styles the mifavor widgets. */
    public static boolean isMifavorTheme(Context context) {
        // resolveAttribute returns true only when the current theme defines the attribute.
        return context.getTheme().resolveAttribute(R.attr.switchPreferenceStyleZTE, new TypedValue(), true);
    }
}
