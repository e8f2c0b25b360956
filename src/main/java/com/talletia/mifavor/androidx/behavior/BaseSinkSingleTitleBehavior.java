/*
 * Positions and styles a single TextView title from an AppBarLayout's scroll position. On each
 * dependency change it caches the scroll range and turns the app bar's top into a progress between
 * 0 (collapsed) and 1 (expanded). Then, in order, it switches the line mode, picks the color,
 * scales the font, resizes the layout params, shifts the title on both axes and sets its alpha or
 * visibility. Unlike the group behaviors, it does all of this in one method rather than through
 * applyLayout.
 */
package com.talletia.mifavor.androidx.behavior;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.util.TextMeasure;

public class BaseSinkSingleTitleBehavior extends BaseSinkTitleBehavior {

    private String text;
    private int topOffset;
    private int totalScrollRange;
    private int translationYThreshold;
    /**
     * The two text sizes are in pixels: progress 0 gives minTextSize and progress 1 gives
     * maxTextSize.
     */
    private int maxTextSize;
    private int minTextSize;
    private int maxWidth;
    private int collapsedTextColor;
    private int expandedTextColor;
    /**
     * Vertical offset used at progress 0; titleScrollRange is added on top of it as progress
     * rises.
     */
    private float translationYBase;
    private float titleScrollRange;
    private float translationXFactor;
    private boolean fadeText;
    private boolean keepVisible;

    public BaseSinkSingleTitleBehavior() {
        // Default empty constructor
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (titleScrollRange <= 1.0f) {
            Log.w("BSSingleTitleBehavior", "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }

        final AppBarLayout appbar = (AppBarLayout) dependency;

        // A negative range is replaced once by the app bar's value, so later calls reuse the first
        // measurement.
        if (totalScrollRange < 0) {
            totalScrollRange = appbar.getTotalScrollRange();
            if (translationYThreshold < 0) {
                translationYThreshold = totalScrollRange + topOffset;
            }
        }

        final boolean hasScrollableChildren = totalScrollRange > 0;
        if (!hasScrollableChildren) {
            Log.w("BSSingleTitleBehavior", "onDependentViewChanged, all children of the app bar can not scroll !!!");
        }

        // gets the moving progress of page title, from collapsed state to expanded state
        int top = appbar.getTop();
        // With a range of 200 and top at -50, progress is 0.75; with nothing scrollable it stays
        // 0, the collapsed state.
        float progress = hasScrollableChildren ? (float) (totalScrollRange + top) / totalScrollRange : 0.0f;

        TextView title = (TextView) child;
        ViewGroup.MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) title.getLayoutParams();
        int height;
        int width = maxWidth;

        // switches to single line if it is collapsed and ellipsizes it,
        // switches to multiple lines if it is expanded.
        if (Math.abs(top) == totalScrollRange) {
            // When fully collapsed the title is one ellipsized line, and its width shrinks by
            // collapsedInset but never below 0, so 300 minus 48 gives 252.
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            width = Math.max(maxWidth - collapsedInset, 0);
        } else if (Math.abs(top) < totalScrollRange) {
            // From API 29 the two-line settings are applied only when the title is still
            // single-line, so they are not reapplied on every scroll step; older versions reapply
            // them each time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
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
        }

        // refreshes the text color if it is collapsed,
        // refreshes the text color if it is expanded.
        if (Math.abs(top) == totalScrollRange) {
            // From API 23 the color comes from a text appearance style; older versions set the
            // plain color. Between the two end states the last color stays.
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

        // refreshes the font size
        float fontSize = minTextSize + (maxTextSize - minTextSize) * progress;
        // Sizes are pixel values, so the unit must be COMPLEX_UNIT_PX, not the default sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // refreshes the height and width of title
        int textHeight = TextMeasure.getTextHeight(fontSize);

        // Text wider than maxWidth at the current size gets room for two lines plus 6 pixels, so a
        // 30-pixel line gives 66.
        if (TextMeasure.getTextWidth(text, fontSize) > maxWidth) {
            // if the text is wider than the space, the title takes two lines
            height = 2 * textHeight + 6;
        } else {
            height = textHeight;
        }

        // Layout params are written back only when height or width changed, so an unchanged size
        // does not trigger a new layout on each scroll step.
        boolean applyLp = false;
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
        // Translation grows with progress and points left in LTR and right in RTL: factor 40 at
        // progress 0.5 gives -20 or +20.
        float translationX = translationXFactor * progress;
        title.setTranslationX(mirror ? translationX : -translationX);

        // refreshes position of Y axis of title
        float translationY = translationYBase + titleScrollRange * progress;
        final int bottom = appbar.getBottom();
        // While fully expanded and stretched past the threshold, the title moves down by a fifth
        // of the overshoot: bottom 300 against threshold 250 adds 10.
        if (top == 0 && bottom > translationYThreshold) {
            title.setTranslationY(translationY + 0.2f * (bottom - translationYThreshold));
        } else {
            title.setTranslationY(translationY);
        }

        // refreshes the alpha of title
        if (fadeText) {
            // Fading hides the title below progress 0.2 and otherwise uses progress as alpha.
            // Without fading, the title is hidden only when fully collapsed, unless keepVisible is
            // set.
            title.setAlpha(progress < 0.2f ? 0.0f : progress);
        } else if (!keepVisible) {
            if (Math.abs(top) == totalScrollRange) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
            }
        }

        // Asks for window insets again so that the moved and resized title gets fresh inset
        // values.
        ViewCompat.requestApplyInsets(title);

        return true;
    }
}
