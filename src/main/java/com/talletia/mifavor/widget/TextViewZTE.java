/*
 * A TextView with all three standard constructors, each forwarding unchanged, so it can be built
 * in code, inflated from XML, or given a default style attribute.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewZTE extends TextView {
    public TextViewZTE(Context context) {
        super(context);
    }

    public TextViewZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
