package com.talletia.mifavor.util;

import android.graphics.Paint;

public class TextMeasure {
    /**
     * One shared Paint is mutated on every call, so these methods are not safe to call
     * concurrently.
     */
    private static final Paint paint = new Paint();

    /**
     * Returns the line height for the given text size, from top to bottom.
     */
    public static int getTextHeight(float size) {
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Rounded up so that the text is not clipped, e.g. a span of 18.2 gives 19.
        return (int) Math.ceil(metrics.bottom - metrics.top);
    }

    /**
     * Returns the text advance width, truncated to an int.
     */
    public static int getTextWidth(String text, float size) {
        paint.setTextSize(size);
        return (int) paint.measureText(text);
    }
}
