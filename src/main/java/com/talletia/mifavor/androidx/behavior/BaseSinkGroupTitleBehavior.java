/*
 * Drives a group title from an AppBarLayout's scroll position. On each dependency change it turns
 * the app bar's top into a progress value, derives an interpolated font size and a one- or
 * two-line height from measured text, and passes these to the subclass's applyLayout. The total
 * scroll range and the Y threshold are cached on first use in protected fields, which subclasses
 * read together with the size, color and translation settings.
 */
package com.talletia.mifavor.androidx.behavior;

import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.mifavor.util.TextMeasure;

/**
 * Base class for collapsible group title view behaviors
 */
public abstract class BaseSinkGroupTitleBehavior extends BaseSinkTitleBehavior {

    protected String text;
    protected int baseTop;
    protected int topOffset;
    protected int totalScrollRange;
    protected int translationYThreshold;
    protected int expandedHeight;
    protected int collapsedHeight;
    protected int defaultHeight;
    protected int expandedWidth;
    protected int maxWidth;
    protected int expandedTextSize;
    protected int collapsedTextSize;
    protected int collapsedTextColor;
    protected int expandedTextColor;
    protected float translationXFactor;
    protected float titleScrollRange;
    protected float minTranslationY;
    protected float maxTranslationY;

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // A range of 1 or less means the title has no room to move; returning false tells the
        // CoordinatorLayout the child was not changed.
        if (titleScrollRange <= 1.0f) {
            Log.w("BSGroupTitleBehavior", "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }

        final AppBarLayout appbar = (AppBarLayout) dependency;
        // A negative range is replaced once by the app bar's value, and the threshold is derived
        // from it only if it is still negative too.
        if (totalScrollRange < 0) {
            totalScrollRange = appbar.getTotalScrollRange();
            if (translationYThreshold < 0) {
                translationYThreshold = totalScrollRange + topOffset;
            }
        }

        if (totalScrollRange > 0) {
            // gets the moving progress of page title, from collapsed state to expanded state
            int top = appbar.getTop();
            // top runs from -totalScrollRange when collapsed to 0 when expanded; with a range of
            // 200 and top at -50, progress is 150 / 200 = 0.75.
            float progress = (float) (totalScrollRange + top) / totalScrollRange;
            // gets the Y position of the bottom border of app bar layout
            int bottom = appbar.getBottom();

            // refreshes font size
            float fontSize = collapsedTextSize + (expandedTextSize - collapsedTextSize) * progress;

            // With collapsed size 20 and expanded size 40 at progress 0.75, fontSize is 20 + 20 *
            // 0.75 = 35, and the height measured at that size feeds the layout.
            int lineHeight = TextMeasure.getTextHeight(fontSize);
            // A measured line height of 30 becomes 2 * 30 + 6 = 66 when the text needs two lines.
            if (TextMeasure.getTextWidth(text, fontSize) > maxWidth) {
                // if the text is wider than the space, the title takes two lines
                lineHeight = 2 * lineHeight + 6;
            }

            return applyLayout(parent, child, dependency, progress, top, bottom, fontSize, lineHeight);
        } else {
            Log.w("BSGroupTitleBehavior", "onDependentViewChanged, all children of the app bar can not scroll !!!");
            // With nothing scrollable, the title is laid out as fully collapsed, at the collapsed
            // text size and the default height.
            return applyLayout(parent, child, dependency, 0.0f, 0, 0, collapsedTextSize, defaultHeight);
        }

    }

    /**
     * Implementations apply size, line mode, translation and visibility to child; their result is
     * returned from onDependentViewChanged.
     */
    protected abstract boolean applyLayout(CoordinatorLayout parent, View child, View dependency, float progress, int top, int bottom, float fontSize, int lineHeight);
}
