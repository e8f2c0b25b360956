/*
 * A text view whose glyphs are painted with a diagonal three-colour gradient sized to the view.
 */
package com.talletia.gamemode.utils;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.talletia.mifavor.widget.TextViewZTE;

public class GradientColorTextView extends TextViewZTE {

    public GradientColorTextView(Context context) {
        super(context);
    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader is rebuilt only when the bounds change, running from the top-left to the
        // bottom-right corner with stops at the start, middle and end; CLAMP repeats the end
        // colours beyond those corners.
        if (changed) {
            Shader shader = new LinearGradient(0, 0,
                getWidth(), getHeight(), new int[]{0xFF00D7FF, 0xFF008EFF, 0xFF006FFF},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            getPaint().setShader(shader);
        }
    }
}
