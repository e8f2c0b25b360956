/*
 * Hosts a game settings screen whose single container, R.id.content_main, holds either a main
 * preference fragment or a gesture fragment, swapped by switchGesturePane. The mIsShowGesture flag
 * records which one is showing, so the back key and the up button first return from the gesture
 * pane to the main pane and only close the activity from the main pane. Configuration changes are
 * rewritten to a font scale of 1.0 and the density from ScreenUtil before the base class sees
 * them. The gesture fragment shows three gesture switches from stored booleans and enables them
 * only while the stored gesture lock flag is true.
 */
package com.talletia.gamemode.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.banner.ScreenUtil;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.mifavor.preference.SwitchPreferenceZTE;
import com.talletia.mifavor.widget.ActivityZTE;

public class SettingsActivity extends ActivityZTE {

  /**
   * Also used by the nested static gesture fragment for its log lines.
   */
  private static final String TAG = "GameModeSettingsActivity";
  /**
   * Created once in onCreate and reused each time switchGesturePane(false) puts the main pane
   * back, so its instance is not rebuilt per switch.
   */
  private GamePrefFragment mGamePrefFragment = null;
  private GameModePreferenceFragGesture mGameModePreferenceFragGesture = null;
  /**
   * Set only by switchGesturePane; true exactly while the gesture fragment was the last one placed
   * in content_main.
   */
  private boolean mIsShowGesture = false;

  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed. mIsShowGesture = " + this.mIsShowGesture);
    // While the gesture pane is up, back returns to the main pane instead of leaving the activity.
    if (mIsShowGesture) {
      switchGesturePane(false);
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.d(TAG, "onConfigurationChanged in densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
    // The values the system passed are overwritten, so the base class handles a fixed font scale
    // of 1.0 and the ScreenUtil density, not the user's choices.
    newConfig.fontScale = 1.0f;
    newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
    Log.d(TAG, "onConfigurationChanged out densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate in.");
    super.onCreate(savedInstanceState);
    // Runs before setContentView, so whatever display setup it applies is already in place when
    // the layout is inflated.
    ScreenUtil.setDefaultDisplay(this);
    setContentView(R.layout.settings_main);
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.setting_activity_title);
    }
    this.mGamePrefFragment = new GamePrefFragment();
    // Built up front but not attached; it is only placed into the container by
    // switchGesturePane(true).
    this.mGameModePreferenceFragGesture = new GameModePreferenceFragGesture();
    getFragmentManager().beginTransaction().replace(R.id.content_main, this.mGamePrefFragment).commit();
    Log.d(TAG, "onCreate out.");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy out.");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Returns false without calling super after going back to the main pane; only from the main
      // pane does it finish and then fall through to super.
      if (this.mIsShowGesture) {
        switchGesturePane(false);
        return false;
      }
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume out.");
  }

  /**
   * For isSwitch true, shows the gesture fragment with 16 pixel left and right padding; for false,
   * restores the main fragment with zero padding. replace removes whichever fragment was in the
   * container, and the flag is updated as soon as the commit is scheduled.
   */
  public void switchGesturePane(boolean isSwitch) {
    Log.d(TAG, "switch Gesture Pane in. isSwitch = " + isSwitch);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    if (transaction != null) {
      if (isSwitch) {
        findViewById(R.id.content_main).setPadding(16, 0, 16, 0);
        transaction.replace(R.id.content_main, this.mGameModePreferenceFragGesture).commit();
        this.mIsShowGesture = true;
      } else {
        findViewById(R.id.content_main).setPadding(0, 0, 0, 0);
        transaction.replace(R.id.content_main, this.mGamePrefFragment).commit();
        this.mIsShowGesture = false;
      }
    } else {
      Log.d(TAG, "switch Gesture Pane error,  transaction is null!");
    }
    Log.d(TAG, "switch Gesture Pane out.");
  }

  public static class GameModePreferenceFragGesture extends BasePrefFragment {
    private SwitchPreferenceZTE switchThreeFinger = null;
    private SwitchPreferenceZTE switchZPop = null;
    private SwitchPreferenceZTE switchIntelliTouch = null;

    /**
     * Looks up the three switches by their string-resource keys and checks each from its stored
     * boolean, defaulting to true. Because the lock flag defaults to false, with nothing stored
     * all three appear checked but disabled.
     */
    private void refreshPreference() {
      Log.d(TAG, "GameModePreferenceFragGesture refreshPreference in.");
      this.switchThreeFinger = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_three_finger_pinch));
      this.switchZPop = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_z_pop));
      this.switchIntelliTouch = (SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_intelli_touch));
      if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_three_finger_pinch", true)) {
        this.switchThreeFinger.setChecked(true);
      } else {
        this.switchThreeFinger.setChecked(false);
      }
      if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_z_pop", true)) {
        this.switchZPop.setChecked(true);
      } else {
        this.switchZPop.setChecked(false);
      }
      if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_intelli_touch", true)) {
        this.switchIntelliTouch.setChecked(true);
      } else {
        this.switchIntelliTouch.setChecked(false);
      }
      // Enabling is all or nothing: the three switches share this one flag.
      if (GameModeUtils.getBooleanOrDefault(GameApplication.getAppContext(), "key_gesture_lock", false)) {
        this.switchThreeFinger.setEnabled(true);
        this.switchZPop.setEnabled(true);
        this.switchIntelliTouch.setEnabled(true);
        return;
      }
      this.switchThreeFinger.setEnabled(false);
      this.switchZPop.setEnabled(false);
      this.switchIntelliTouch.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.game_setting_featured);
      // Runs before the bindings so the switches already show the stored values when they are
      // bound.
      refreshPreference();
      bindPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_three_finger_pinch)));
      bindPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_z_pop)));
      bindPreferenceToValue((SwitchPreferenceZTE) findPreference(getResources().getString(R.string.key_gesture_intelli_touch)));
      Log.d(TAG, "GameModePreferenceFragGesture onCreate out.");
    }

    @Override
    public void onResume() {
      super.onResume();
      // Re-reads on every resume, so a lock or switch value changed while this fragment was paused
      // is shown again.
      refreshPreference();
      Log.d(TAG, "GameModePreferenceFragGesture onResume out.");
    }
  }

  public static class SubFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }
  }

}
