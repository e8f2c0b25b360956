/*
 * Shows a three-page swipeable introduction with a row of indicator dots, then opens
 * GameModeMainProActivity from the last page's start button. onCreate goes full screen, builds the
 * pages and their GuidePageAdapter, then binds the dots. The dots must come after the pages
 * because the dot array is sized from them. ViewPager page changes come back through
 * onPageSelected to setCurDot, which moves the single enabled dot. When FeatureSwitches reports
 * the feature on, a terms dialog that can't be cancelled is shown on top. Its buttons record the
 * answer under first_use_update, and the cancel button also closes the guide.
 */
package com.talletia.gamemode.ui.guide;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.banner.ScreenUtil;
import com.talletia.gamemode.ui.GameModeMainProActivity;
import com.talletia.gamemode.utils.FeatureSwitches;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.mifavor.widget.ActivityZTE;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends ActivityZTE implements ViewPager.OnPageChangeListener {
    private static final String TAG = "GameGuideActivity";
    private ViewPager viewPager;

    private GuidePageAdapter guidePageAdapter;
    /**
     * Position of the one enabled dot, kept in step with the pager by initDots and setCurDot.
     */
    private int currentIndex;
    /**
     * Indicator dots taken from the children of the R.id.ll layout, one per page, with each index
     * matching a page position.
     */
    private ImageView[] dots;
    /**
     * Page views shared with GuidePageAdapter; the list size sets the dot count and the upper
     * bound checked in setCurDot.
     */
    private List<View> views;
    /**
     * Terms dialog. It is null when the feature switch is off or building it threw; it is
     * dismissed in onDestroy.
     */
    private Dialog mDialog;

    /**
     * Builds the terms dialog from the authority_guards_dialog layout, or logs and returns null if
     * any step throws. Back and outside touches can't dismiss it, so the user must pick a button.
     * Accept stores false under first_use_update and leaves the guide open. Cancel stores true and
     * finishes the activity.
     */
    private Dialog createConfirmDialog() {
        try {
            View dView = LayoutInflater.from(this).inflate(R.layout.authority_guards_dialog, null);
            TextView title = dView.findViewById(R.id.dialog_title);
            String gmTitle = GameApplication.getInstance().getResources()
                    .getString(R.string.gamemode_authority_terms_title);
            title.setText(gmTitle);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dView);

            builder.setPositiveButton(
                    GameApplication.getInstance().getResources().
                            getString(R.string.gamemode_authority_terms_receive),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "click accept to write to false.");
                            GameModeUtils.putBoolean(GameApplication.getInstance(), "first_use_update", false);
                        }
                    }).setNegativeButton(
                    GameApplication.getInstance().getResources().
                            getString(R.string.gamemode_authority_terms_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "click accept to write to true.");
                            GameModeUtils.putBoolean(GameApplication.getInstance(), "first_use_update", true);
                            finish();
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.setCancelable(false);
            // Each time the content view is laid out, its height goes through getActualHeight, and
            // the window height is changed only when that returns a different value. The listener
            // returns early if the dialog has no window or attributes yet.
            dView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Window alertWin = alert.getWindow();
                    if (alertWin == null) {
                        return;
                    }
                    WindowManager.LayoutParams lp = alertWin.getAttributes();
                    if (lp == null) {
                        return;
                    }
                    int newHeigth = getActualHeight(v.getHeight());
                    if (newHeigth != v.getHeight()) {
                        // Continuing the 1980 case from getActualHeight, the window height becomes
                        // 1980 * 3 / 4 = 1485 px, with integer division truncating any fraction.
                        lp.height = newHeigth * 3 / 4;
                        alertWin.setAttributes(lp);
                    }
                }
            });
            return alert;
        } catch (Exception e) {
            Log.e(TAG, "createConfirmDialog, Exception = ", e);
        }
        return null;
    }

    /**
     * Returns base when base plus a 60 dp margin fits under 75% of the screen height; otherwise it
     * returns that 75% cap plus the margin. Example at density 3 on a 2400 px screen: the margin
     * is 180 and the cap is 1800. A base of 1500 gives 1680 < 1800, so 1500 is returned and
     * nothing changes. A base of 1700 gives 1880, so 1980 is returned.
     */
    private int getActualHeight(int base) {
        final int SELECT_APN_FIXED_HEIGHT = (int) (60 * getResources()
                .getDisplayMetrics().density); // px
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dialogMaxHeight = (int) (metrics.heightPixels * 0.75f);
        if (base + SELECT_APN_FIXED_HEIGHT < dialogMaxHeight) {
            return base;
        } else {
            return dialogMaxHeight + SELECT_APN_FIXED_HEIGHT;
        }
    }

    /**
     * Binds the first views.size() children of R.id.ll as dots, all disabled, then enables dot 0
     * to match the pager's first page. It needs views to be set by initViewPagers, and the layout
     * must hold at least that many children, each an ImageView.
     */
    private void initDots() {
        LinearLayout ll = findViewById(R.id.ll);
        dots = new ImageView[views.size()];

        for (int i = 0; i < dots.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(false);
            dots[i].setTag(i);
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(true);
    }

    /**
     * Moves the enabled state from the current dot to the dot at index, ignoring negative indices
     * and a repeat of the current index. Example: going from page 0 to page 2 enables dot 2,
     * disables dot 0 and sets currentIndex to 2.
     */
    private void setCurDot(int index) {
        // The upper check allows index == views.size(), which lies past the end of dots.
        if (index < 0 || index > views.size() || currentIndex == index) {
            return;
        }
        // The early return for an equal index means the dot enabled here and the one disabled next
        // are different.
        dots[index].setEnabled(true);
        dots[currentIndex].setEnabled(false);
        currentIndex = index;
    }

    /**
     * Inflates guide_pager_layout three times and gives each page its own picture, title and
     * description. The start button is hidden on the first two pages, so only the last page can
     * leave the guide. Page order follows the list order, and the activity registers for page
     * changes after the adapter is attached.
     */
    public void initViewPagers() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<>();
        View guide1View = inflater.inflate(R.layout.guide_pager_layout, null);
        View guide2View = inflater.inflate(R.layout.guide_pager_layout, null);
        final View guide3View = inflater.inflate(R.layout.guide_pager_layout, null);

        ((ImageView) guide1View.findViewById(R.id.main_image)).setImageDrawable(getResources().
                getDrawable(R.drawable.pic_guide1));
        ((TextView) guide1View.findViewById(R.id.text_title)).setText(getResources().
                getString(R.string.guide_title_game_boost));
        ((TextView) guide1View.findViewById(R.id.text_description)).setText(getResources().
                getString(R.string.guide_desc_game_boost));
        guide1View.findViewById(R.id.start_btn).setVisibility(View.GONE);

        ((ImageView) guide2View.findViewById(R.id.main_image)).setImageDrawable(getResources().
                getDrawable(R.drawable.pic_guide2));
        ((TextView) guide2View.findViewById(R.id.text_title)).setText(getResources().
                getString(R.string.guide_title_immersive_experience));
        ((TextView) guide2View.findViewById(R.id.text_description)).setText(getResources().
                getString(R.string.guide_desc_immersive_experience));

        guide2View.findViewById(R.id.start_btn).setVisibility(View.GONE);

        ((ImageView) guide3View.findViewById(R.id.main_image)).setImageDrawable(getResources().
                getDrawable(R.drawable.pic_guide3));
        ((TextView) guide3View.findViewById(R.id.text_title)).setText(getResources().
                getString(R.string.guide_title_personal));
        ((TextView) guide3View.findViewById(R.id.text_description)).setText(getResources().
                getString(R.string.guide_desc_personal));
        ((TextView) guide3View.findViewById(R.id.text_description))
                .setMovementMethod(ScrollingMovementMethod.getInstance());
        ((Button) guide3View.findViewById(R.id.start_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click start button to start GameModeMainProActivity.");
                ((Button) guide3View.findViewById(R.id.start_btn)).setAlpha(0.3F);
                Intent intent = new Intent(GuideActivity.this, GameModeMainProActivity.class);
                startActivity(intent);
                GameModeUtils.putBoolean(GuideActivity.this, "first_open", true);
                GameModeUtils.putBoolean(GuideActivity.this, "simplified_edition", false);
                finish();
            }
        });

        views.add(guide1View);
        views.add(guide2View);
        views.add(guide3View);

        guidePageAdapter = new GuidePageAdapter(views, this);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(guidePageAdapter);

        // From here on, each page change runs onPageSelected and, through it, setCurDot.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setDefaultDisplay(this);
        Log.d(TAG, "onCreate in.");
        setContentView(R.layout.guide_activity_layout);

        //隐藏标题栏
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        //隐藏导航栏
        Window window = getWindow();
        if (window != null) {
            //让内容可显示到刘海上
            //LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS:允许窗口延伸到刘海区
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            window.setAttributes(params);

            // Clears fullscreen and layout-in-screen first, so that only fullscreen is set by the
            // next call.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            //设置全屏展示
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = window.getDecorView();
            // The fullscreen, layout-fullscreen and hide-navigation UI flags are ORed onto the
            // decor view's current flags instead of replacing them.
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            int uiOptions = decorView.getSystemUiVisibility();
            uiOptions |= option;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Pages come first and dots second, because initDots sizes the dot array from views.
        initViewPagers();
        initDots();
        // Color 0 is fully transparent in ARGB, so content shows through the status bar area.
        getWindow().setStatusBarColor(0);
        // The dialog appears only when the feature switch is on; a null result from
        // createConfirmDialog leaves the guide usable without it.
        if (FeatureSwitches.isFeatureOn()) {
            mDialog = createConfirmDialog();
            if (mDialog != null) {
                mDialog.show();
            }
        }
        Log.d(TAG, "onCreate out.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing terms dialog so its window does not outlive the activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        Log.d(TAG, "onDestroy out.");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The ViewPager calls this when a page becomes selected, and it keeps the dots in step with
     * that page.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected = " + position);
        setCurDot(position);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume out.");
    }
}
