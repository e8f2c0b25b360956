/*
 * Base for the sink title behaviors: it ties the child to any AppBarLayout sibling, so
 * onDependentViewChanged runs whenever that app bar moves.
 */
package com.talletia.mifavor.androidx.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Base class for collapsible title view behaviors
 */
public abstract class BaseSinkTitleBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Pixels taken off the title width while the app bar is fully collapsed.
     */
    protected int collapsedInset;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }
}
