/*
 * Lays out the primary group title for the progress, sizes and positions given by the base
 * behavior. It switches between one ellipsized line when collapsed and up to two lines otherwise.
 * It also applies the color at each end state, the interpolated text size, the width and the
 * height. It then places the title on both axes, clamps its Y offset so it never rises above
 * minTranslationY, and fades or hides it as the app bar collapses.
 */
package com.talletia.mifavor.androidx.behavior;

import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.talletia.extres.R;

public class PrimaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {

    private boolean keepVisible;
    private boolean fadeText;

    public PrimaryGroupTitleBehavior() {
        // Default empty constructor
    }

    @Override
    protected boolean applyLayout(CoordinatorLayout parent, View child, View dependency, float progress, int top, int bottom, float fontSize, int lineHeight) {
        TextView title = (TextView) child;
        ViewGroup.MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) title.getLayoutParams();
        // Height always follows the measured line height from the base, so a two-line title gets
        // the taller value.
        int height = lineHeight;
        int width = maxWidth;

        // switches to single line if it is collapsed and ellipsizes it,
        // switches to multiple lines if it is expanded.
        if (Math.abs(top) == totalScrollRange) {
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            width = Math.max(maxWidth - collapsedInset, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (title.isSingleLine()) {
                title.setSingleLine(false);
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            title.setSingleLine(false);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
        }

        // refreshes the text color if it is collapsed,
        // refreshes the text color if it is expanded.
        if (Math.abs(top) == totalScrollRange) {
            // From API 23 the color comes from a text appearance style; between the end states the
            // last color stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                title.setTextAppearance(R.style.mfvc_appbar_primary_font);
            } else {
                title.setTextColor(collapsedTextColor);
            }
        } else if (top == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                title.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
            } else {
                title.setTextColor(expandedTextColor);
            }
        }

        // refreshes font size
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, collapsedTextSize + (expandedTextSize - collapsedTextSize) * progress);

        // refreshes the height and width of title

        boolean applyLp = false;
        // Layout params are set only when a dimension changed, which avoids a layout pass when
        // nothing moved.
        if (lp.height != height) {
            lp.height = height;
            applyLp = true;
        }

        if (lp.width != width) {
            lp.width = width;
            applyLp = true;
        }

        if (applyLp) {
            title.setLayoutParams(lp);
        }

        // mirrors X axis of the title in RTL layout
        boolean mirror = ViewCompat.getLayoutDirection(title) == ViewCompat.LAYOUT_DIRECTION_RTL;
        // Translation scales with progress and is negated in LTR, so factor 40 at progress 0.5
        // gives -20, or +20 in RTL.
        float translationX = translationXFactor * progress;
        title.setTranslationX(mirror ? translationX : -translationX);

        // refreshes position of Y axis of title
        float translationY;
        // A fully collapsed title sits exactly at minTranslationY.
        if (Math.abs(top) == totalScrollRange) {
            translationY = minTranslationY;
        } else {
            // With range 200, top 0, topOffset 40, baseTop 20, lineHeight 30 and expandedHeight
            // 50, minY is (200 + 40 - 20 - 80) / 2 = 70.
            float minY = (totalScrollRange + top + topOffset - baseTop - (lineHeight + expandedHeight)) / 2.0f;
            // never moves the title above the minimum translation
            translationY = minY > minTranslationY ? minY : minTranslationY;
        }

        // While fully expanded and stretched past the threshold, a fifth of the overshoot is
        // added, so bottom 300 against threshold 250 adds 10.
        if (top == 0 && bottom > translationYThreshold) {
            title.setTranslationY(translationY + 0.2f * (bottom - translationYThreshold));
        } else {
            title.setTranslationY(translationY);
        }

        // refreshes the alpha of title
        if (fadeText) {
            // Fading hides the title below progress 0.2 and otherwise uses progress as alpha;
            // without it, only the fully collapsed state hides the title, unless keepVisible is
            // set.
            title.setAlpha(progress < 0.2f ? 0.0f : progress);
        } else if (!keepVisible) {
            if (Math.abs(top) == totalScrollRange) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
            }
        }

        // Requests new window insets so the moved title gets updated inset values.
        ViewCompat.requestApplyInsets(title);

        return true;
    }
}
