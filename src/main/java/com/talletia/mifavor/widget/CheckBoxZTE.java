/*
 * A plain CheckBox that only forwards context and XML attributes, so layouts can inflate it.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxZTE extends CheckBox {
    public CheckBoxZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
