/*
 * A plain RadioButton that only forwards context and XML attributes, so layouts can inflate it.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonZTE extends RadioButton {
    public RadioButtonZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
