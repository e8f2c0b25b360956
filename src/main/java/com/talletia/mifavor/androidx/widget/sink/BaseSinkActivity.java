/*
 * Sets up an activity with a fixed layout holding a toolbar and an AppBarLayout that uses
 * AppBarLayoutSpringBehavior. It also tracks that app bar's collapse state. onCreate must set the
 * content view before initActionBar and initView look up their views. An ActivityCommon helper is
 * created in onCreate and released in onDestroy. getAppBarExpandState reads the app bar's current
 * position.
 */
package com.talletia.mifavor.androidx.widget.sink;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayoutSpringBehavior;
import com.talletia.extres.R;
import com.talletia.mifavor.widget.ActivityCommon;

public class BaseSinkActivity extends AppCompatActivity {
    private static final String TAG = "BaseSinkActivity";
    private ActivityCommon activityCommon;

    /**
     * Assigned in initView; getAppBarExpandState needs onCreate to have run first.
     */
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;

    /**
     * 初始化Activity的ActionBar
     */
    private void initActionBar() {
        toolbar = findViewById(R.id.base_sink_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        Log.d(TAG, "initActionBar out");
    }

    /**
     * Initialize layout and view to process spring animation.
     */
    private void initView() {
        appBarLayout = findViewById(R.id.base_sink_app_bar_layout);
        // The cast requires the app bar's parent to be a CoordinatorLayout; setLayoutParams
        // re-applies the params so the new behavior takes effect.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams();
        lp.setBehavior(new AppBarLayoutSpringBehavior());
        appBarLayout.setLayoutParams(lp);

        Log.d(TAG, "initView out");
    }

    /**
     * 获取当前ActionBar的展开/折叠状态。
     */
    public int getAppBarExpandState() {
        // 1: expanded, 2: collapsed, 3: partly collapsed, 4: taller than fully expanded
        int state = 0;
        int offset = appBarLayout.getTop();
        // Example with range 300 and bar height 168: top 0 and bottom 500 gives 4 since 500 > 468;
        // top -300 gives 2; top -120 gives 3. Each branch sets a value, so 0 is never returned.
        if (offset == 0) {
            int expandRange = appBarLayout.getTotalScrollRange();
            int barHeight =
                    getResources().getDimensionPixelSize(R.dimen.mfvc_appbar_height);
            if (appBarLayout.getBottom() > expandRange + barHeight) {
                state = 4;
            } else {
                state = 1;
            }
        } else {
            int itemCount = Math.abs(offset) - appBarLayout.getTotalScrollRange();
            if (itemCount == 0) {
                state = 2;
            } else {
                state = 3;
            }
        }
        
        Log.d(TAG, "getAppBarExpandState, state = " + state);
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate in");
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base_sink_layout);

        initActionBar();
        initView();

        activityCommon = new ActivityCommon(this);
        activityCommon.onCreate();
        
        Log.d(TAG, "onCreate out");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // activityCommon is created in onCreate, so onDestroy relies on onCreate having run.
        activityCommon.onDestroy();

        Log.d(TAG, "onDestroy out");
    }
}
