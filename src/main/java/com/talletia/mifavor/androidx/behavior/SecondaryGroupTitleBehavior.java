/*
 * Lays out the secondary group title from the base behavior's progress. It uses fixed expanded and
 * collapsed sizes rather than the measured height, and it does not change text size or color. It
 * switches the line mode, applies the width and height, and places the title on both axes with its
 * Y offset clamped at maxTranslationY. Over the first half of the expansion it keeps the title
 * hidden, then fades it in.
 */
package com.talletia.mifavor.androidx.behavior;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class SecondaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {

    private boolean keepVisible;
    private boolean fadeText;

    public SecondaryGroupTitleBehavior() {
        // Default empty constructor
    }

    @Override
    protected boolean applyLayout(CoordinatorLayout parent, View child, View dependency, float progress, int top, int bottom, float fontSize, int lineHeight) {
        TextView title = (TextView) child;
        ViewGroup.MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) title.getLayoutParams();

        // Expanded sizes are the default; only the fully collapsed state switches to
        // collapsedHeight and an inset-reduced width.
        int height = expandedHeight;
        int width = expandedWidth;

        // switches to single line if it is collapsed and ellipsizes it
        // switches to multiple lines if it is expanded.
        if (Math.abs(top) == totalScrollRange) {
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            // The width loses collapsedInset but never goes below 0, so 300 minus 48 gives 252.
            width = Math.max(expandedWidth - collapsedInset, 0);
            height = collapsedHeight;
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

        // refreshes the height and width of title

        boolean applyLp = false;
        // Layout params are written back only when a dimension changed.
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
        float translationX = translationXFactor * progress;
        title.setTranslationX(mirror ? translationX : -translationX);

        // refreshes position of Y axis of title
        float translationY;
        // A fully collapsed title sits exactly at maxTranslationY.
        if (Math.abs(top) == totalScrollRange) {
            translationY = maxTranslationY;
        } else {
            // With range 200, top 0, topOffset 40, baseTop 20, lineHeight 30 and expandedHeight
            // 50, maxY is (200 + 40 - 20 - 20) / 2 = 100.
            float maxY = (totalScrollRange + top + topOffset - baseTop + (lineHeight - expandedHeight)) / 2.0f;
            // never moves the title above its collapsed translation
            translationY = maxY > maxTranslationY ? maxY : maxTranslationY;
        }
        // While fully expanded and stretched past the threshold, a fifth of the overshoot is
        // added, so an overshoot of 50 adds 10.
        if (top == 0 && bottom > translationYThreshold) {
            title.setTranslationY(translationY + 0.2f * (bottom - translationYThreshold));
        } else {
            title.setTranslationY(translationY);
        }

        // refreshes the alpha of title
        if (fadeText || !keepVisible) {
            // Below half progress the title is hidden; above it, alpha rises from 0 to 1, so
            // progress 0.75 gives (0.75 - 0.5) * 2 = 0.5.
            if (progress < 0.5f) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setAlpha((progress - 0.5f) * 2.0f);
                title.setVisibility(View.VISIBLE);
            }
        } else {
            // With fading off and keepVisible set, the title always shows, and its alpha is left
            // as it is.
            title.setVisibility(View.VISIBLE);
        }

        ViewCompat.requestApplyInsets(title);

        return true;
    }
}
