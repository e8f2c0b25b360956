/*
 * A plain ProgressBar that only forwards context and XML attributes, so layouts can inflate it.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarZTE extends ProgressBar {
    public ProgressBarZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
