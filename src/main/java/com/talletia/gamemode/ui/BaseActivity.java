/*
 * An abstract base activity that keeps the display density and font scale at their defaults, and
 * on the first onCreate in the process sets up GameModeManager and GameModel. mIsInitialized is
 * static, so only the first activity created runs initApplication and initData, including the
 * GameModel callback registration; later activities set mIsNeedLoad instead. When GameModel calls
 * bindItems, the call is passed on to the subclass's updateData.
 */
package com.talletia.gamemode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talletia.gamemode.banner.ScreenUtil;
import com.talletia.gamemode.launcher.GameModeManager;
import com.talletia.gamemode.model.GameModel;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends Activity implements GameModel.GameModelCallback, Handler.Callback {
    private static final String TAG = "GameMode-MainVBaseActivity";

    private Context mContext;

    //判断应用是否要重新加载的标志
    protected boolean mIsNeedLoad = false;
    //一次是否已经初始化启动，防止重复初始化
    protected static boolean mIsInitialized = false;

    /**
     * onConfigurationChanged
     *
     * @param newConfig 新配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "on configuration changed in densityDpi = " + newConfig.densityDpi
                + ", " + "fontScale = " + newConfig.fontScale);
        // Reset the default display first, so that getDefaultDisplayDensity below returns a fresh
        // value.
        ScreenUtil.setDefaultDisplay(this);
        //将densityDpi和fontScale修改成默认值
        newConfig.fontScale = 1;
        newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
        Log.d(TAG, "on configuration changed densityDpi = " + newConfig.densityDpi
                + ", " + "fontScale = " + newConfig.fontScale);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * onCreate
     *
     * @param savedInstanceState state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate in.");

        ScreenUtil.setDefaultDisplay(this);

        // Must be set before initApplication and initData, which both pass it to the singletons.
        mContext = getBaseContext();

        // 初始化应用
        initApplication();

        // 初始化数据
        initData();

        // Set only after both init methods have run, so the first activity is not blocked by its
        // own flag.
        mIsInitialized = true;
        Log.d(TAG, "onCreate out. " + "isInitialized = " + mIsInitialized);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume out.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from removing the callback is logged so that it does not break
            // destruction.
            GameModel.getInstance(mContext).removeCallback(this);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy Exception.");
        }
    }

    /**
     * bindItems
     */
    @Override
    public void bindItems() {
        Log.d(TAG, "bindItems in.");
        // Reached through the GameModel callback registered in initData.
        updateData();
        Log.d(TAG, "bindItems out.");
    }

    /**
     * refreshIcon
     */
    @Override
    public void refreshIcon() {
    }

    /**
     * bindEditPageItems
     */
    @Override
    public void bindEditPageItems() {
        Log.d(TAG, "bindEditPageItems out.");
    }

    /**
     * updateData
     */
    protected abstract void updateData();

    /**
     * 初始化启动
     */
    protected void initApplication() {
        // Example: the first activity sees false and runs the setup; any activity created later
        // sees true and only raises mIsNeedLoad.
        if (mIsInitialized) {
            // 已经执行过此方法不再执行
            mIsNeedLoad = true;
            Log.w(TAG, "init Application, is Initialized.");
            return;
        }
        // refresh is called before init, using the same instance.
        GameModeManager.getInstance(mContext).refresh();
        GameModeManager.getInstance(mContext).init(mContext);
        Log.w(TAG, "init Application out.");
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        if (mIsInitialized) {
            // 已经执行过此方法不再执行
            Log.w(TAG, "init Data, is Initialized.");
            return;
        }
        Log.d(TAG, "initData in.");
        // 注册消息回调
        GameModel.getInstance(mContext).addCallback(this);

        GameModeManager.getInstance(mContext).cancelImVibrate();

        Log.d(TAG, "+++++++++++ start init All Game Info.");
        // The full game info is loaded before the added and not-added lists are built.
        GameModel.getInstance(mContext).initAllGameInfo(true);

        // 更新已添加应用列表
        Log.d(TAG, "+++++++++++ start init Added List.");
        GameModel.getInstance(mContext).initAddedList();

        // 更新未添加应用列表
        Log.d(TAG, "+++++++++++ start init Not Added List.");
        GameModel.getInstance(mContext).initNotAddedList();

        Log.d(TAG, "initData out.");
    }
}
