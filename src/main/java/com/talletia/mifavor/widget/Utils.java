/*
 * Converts dp to pixels, rounding to nearest: 3 dp at density 1.5 gives 5.
 */
package com.talletia.mifavor.widget;

import android.content.Context;

public class Utils {
    public static int dpToPx(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
