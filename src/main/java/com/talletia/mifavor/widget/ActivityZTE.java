/*
 * An Activity that hands decor-view lookup to an ActivityCommon helper created in onCreate, and
 * tints option menus and the action-mode close button through MenuTintHelper.
 */
package com.talletia.mifavor.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import com.talletia.mifavor.util.MenuTintHelper;

public class ActivityZTE extends Activity implements MfvActivity {
    private ActivityCommon mActivityCommon;

    @Override
    public View getFromDecor() {
        // mActivityCommon stays null until onCreate runs, so calling this earlier throws a
        // NullPointerException.
        return mActivityCommon.getFromDecor();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Runs only after the framework has started the mode.
        MenuTintHelper.resetCloseButtonMargin(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityCommon = new ActivityCommon(this);
        mActivityCommon.onCreate();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tinting runs before each display of the menu.
        MenuTintHelper.tintMenu(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }
}
