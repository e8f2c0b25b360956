/*
 * Hosts the settings screen, where a left-hand radio menu swaps four or five settings fragments in
 * one content container; the fifth page exists only when FeatureSwitches.isFeatureOn() holds.
 * onCreate sets up a full-screen, cutout-aware window before inflating the layout. initView then
 * builds the fragment array, adds the first page and wires the menu, and initEvent makes the title
 * close the screen. Switching pages hides the current fragment and shows the chosen one, adding it
 * on first use, so each fragment is created once and kept. Back presses first return the
 * enhancement or gesture page to its main pane before leaving.
 */
package com.talletia.gamemode.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talletia.gamemode.R;
import com.talletia.gamemode.banner.ScreenUtil;
import com.talletia.gamemode.ui.settingsfragment.Settings01GeneralFragment;
import com.talletia.gamemode.ui.settingsfragment.Settings02OptimiazationFragment;
import com.talletia.gamemode.ui.settingsfragment.Settings03EnhancementFragment;
import com.talletia.gamemode.ui.settingsfragment.Settings04GamedndFragment;
import com.talletia.gamemode.ui.settingsfragment.Settings05UpdateFragment;
import com.talletia.gamemode.utils.FeatureSwitches;

public class ProfessionalSettingsActivity extends Activity {
    private static final String TAG = "GameMode=SettingsProfessionalActivity";

    private RadioGroup mRgLeftMenu;
    /**
     * Index into mFragments of the page now shown. Its default of 0 matches the fragment initView
     * adds first, which setIndexSelected hides on the first switch.
     */
    private int currentIndex;
    private Fragment[] mFragments;
    /**
     * These four fields stay null until their menu entry is picked, and onBackPressed treats a
     * non-null field as meaning that page has been opened.
     */
    private Settings01GeneralFragment settings01GeneralFragment = null;
    private Settings02OptimiazationFragment settings02OptimiazationFragment = null;
    private Settings03EnhancementFragment settings03EnhancementFragment = null;
    private Settings04GamedndFragment settings04GamedndFragment = null;

    /**
     * Both the title text and the title icon finish the activity.
     */
    private void initEvent() {
        findViewById(R.id.id_title_settings).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfessionalSettingsActivity.this.finish();
                }
            });
        findViewById(R.id.iv_title_settings).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfessionalSettingsActivity.this.finish();
                }
            });
        Log.d(TAG, "initEvent out.");
    }

    private void initView() {
        mRgLeftMenu = findViewById(R.id.settings_left_menu);
        RadioButton updatePage = findViewById(R.id.rb_update);

        // The five-entry array and a visible rb_update go together, as do the four-entry array and
        // a gone rb_update, so index 4 is only used when the update page exists.
        if (FeatureSwitches.isFeatureOn()) {
            mFragments = new Fragment[5];
            mFragments[0] = new Settings01GeneralFragment();
            mFragments[1] = new Settings02OptimiazationFragment();
            mFragments[2] = new Settings03EnhancementFragment();
            mFragments[3] = new Settings04GamedndFragment();
            mFragments[4] = new Settings05UpdateFragment();
            updatePage.setVisibility(View.VISIBLE);
        } else if (FeatureSwitches.isFeatureOff()){
            mFragments = new Fragment[4];
            mFragments[0] = new Settings01GeneralFragment();
            mFragments[1] = new Settings02OptimiazationFragment();
            mFragments[2] = new Settings03EnhancementFragment();
            mFragments[3] = new Settings04GamedndFragment();
            updatePage.setVisibility(View.GONE);
        } else {
            Log.w(TAG, "initView error, other project.");
        }
        // Only the first page is added up front; setIndexSelected adds each other page the first
        // time it is chosen.
        getFragmentManager()
                .beginTransaction()
                .add(R.id.main_settings_content, mFragments[0])
                .commit();
        mRgLeftMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case switches the shown fragment and keeps a typed reference for
                // onBackPressed. Because showing a hidden fragment does not call onResume, the
                // case calls it directly. The enhancement and gesture pages are also reset to
                // their main pane, with 0 and 1 respectively.
                switch (checkedId) {
                    case R.id.rb_general:
                        setIndexSelected(0);
                        settings01GeneralFragment = (Settings01GeneralFragment) mFragments[0];
                        settings01GeneralFragment.onResume();
                        break;
                    case R.id.rb_optimiazation:
                        setIndexSelected(1);
                        settings02OptimiazationFragment = (Settings02OptimiazationFragment) mFragments[1];
                        settings02OptimiazationFragment.onResume();
                        break;
                    case R.id.rb_enhancement:
                        setIndexSelected(2);
                        settings03EnhancementFragment = (Settings03EnhancementFragment) mFragments[2];
                        settings03EnhancementFragment.onResume();
                        Settings03EnhancementFragment.switchMainEnhancementPane(0);
                        break;
                    case R.id.rb_game_dnd:
                        setIndexSelected(3);
                        settings04GamedndFragment = (Settings04GamedndFragment) mFragments[3];
                        settings04GamedndFragment.onResume();
                        Settings04GamedndFragment.switchGesturePane(1);
                        break;
                    case R.id.rb_update:
                        // Checked again so a click on rb_update never indexes past the four-entry
                        // array.
                        if (FeatureSwitches.isFeatureOn()) {
                            setIndexSelected(4);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        Log.d(TAG, "initView out.");
    }

    private void setIndexSelected(int index) {
        Log.w(TAG, "setIndexSelected in. index = " + index + ", currentIndex = " + currentIndex);
        // Re-selecting the current page returns before any transaction is begun.
        if (currentIndex == index) {
            return;
        }
        // Example: going from 0 to 2 the first time hides fragment 0, adds and shows fragment 2,
        // and sets currentIndex to 2. Going back to 0 later only hides 2 and shows 0, because 0 is
        // already added. Fragments are hidden, never removed, so their views and state survive
        // switching.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(mFragments[currentIndex]);
        if (!mFragments[index].isAdded()) {
            ft.add(R.id.main_settings_content, mFragments[index])
                    .show(mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();
        currentIndex = index;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed in.");
        // Back is consumed while a sub-pane is open. If the enhancement page has been opened and
        // is off its main pane, it returns to pane 0. Otherwise, if the gesture page is off its
        // main pane, it returns to pane 1. Only when neither applies does the default handling
        // run.
        if ((settings03EnhancementFragment != null)
                && (!Settings03EnhancementFragment.getIsMainEnhancement())) {
            Log.d(TAG, "settings03EnhancementFragment switchBtPane main.");
            Settings03EnhancementFragment.switchMainEnhancementPane(0);
        } else if ((settings04GamedndFragment != null)
                && (!Settings04GamedndFragment.getIsMaiDnd())) {
            Log.d(TAG, "settings04GamedndFragment switch Gesture Pane main.");
            Settings04GamedndFragment.switchGesturePane(1);
        } else {
            super.onBackPressed();
            Log.d(TAG, "onBackPressed out.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy out.");
    }

    /**
     * The font scale is forced to 1.0 and the density to ScreenUtil's default display density
     * before super sees the configuration, so font-size and display-size changes do not rescale
     * this screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged in densityDpi = " + newConfig.densityDpi
                       + ", fontScale = " + newConfig.fontScale);
        ScreenUtil.setDefaultDisplay(this);
        newConfig.fontScale = 1.0f;
        newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
        Log.d(TAG, "onConfigurationChanged out densityDpi = " + newConfig.densityDpi
                       + ", fontScale = " + newConfig.fontScale);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate in.");
        ScreenUtil.setDefaultDisplay(this);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Short-edges mode lets the window draw into a display cutout along the short edges of
            // the screen.
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestWindowFeature must be called before setContentView, which is why all window
            // setup comes ahead of inflation.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setNavigationBarDividerColor(0xff141f30);
            window.setNavigationBarColor(0xff141f30);
            View decorView = window.getDecorView();

            // The existing system UI flags are kept, the status and navigation bars are hidden,
            // and the layout extends under them.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // initView and initEvent look up views in this layout, so they must follow setContentView.
        setContentView(R.layout.professional_settings_main);
        initView();
        initEvent();
        Log.d(TAG, "onCreate out.");
    }
}
