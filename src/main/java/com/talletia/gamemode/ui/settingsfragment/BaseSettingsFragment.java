/*
 * Base for settings screens. The subclass supplies a layout, which onCreateView inflates into
 * mRootView before calling initViews, and the lookup helper searches that root. On each resume the
 * fragment reloads the master switch key_game_mode, default true, into a static flag that all
 * subclasses and their nested preference fragments read.
 */
package com.talletia.gamemode.ui.settingsfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.ui.BasePrefFragment;
import com.talletia.gamemode.utils.GameModeUtils;

public abstract class BaseSettingsFragment extends BasePrefFragment {
    private static final String TAG = "GameMode=BaseSettingsFragment";

    protected View mRootView;
    /**
     * Static, so a value read by one fragment's onResume is seen by every other fragment until the
     * next resume.
     */
    protected static boolean isOpenGameMode;

    /**
     * 子类实现，用于进行view的初始化工作
     */
    protected abstract void initViews();

    /**
     * 返回裸layout的res id
     *
     * @return layout res id
     */
    protected abstract int attachLayoutRes();

    /**
     * 通过id查找view
     *
     * @param resId view id
     * @return view
     */
    protected <T extends View> T findViewById(int resId) {
        // Returns null before onCreateView has inflated the root, and the cast to T is unchecked.
        return mRootView != null ? (T) mRootView.findViewById(resId) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here; the fragment framework adds the returned
        // view.
        mRootView = inflater.inflate(attachLayoutRes(), container, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isOpenGameMode = GameModeUtils.getBooleanOrDefault(GameApplication.getInstance(), "key_game_mode", true);
        Log.d(TAG, "onResume out. isOpenGameMode = " + isOpenGameMode);
    }
}
