/*
 * Shows a single super touch setting screen. It applies the same display setup and configuration
 * override as the game settings screen, fixing font scale at 1.0 and density at the ScreenUtil
 * default, then sets its layout and action bar title. The up button closes the activity. The
 * nested fragment loads the game_setting_st preferences and binds the super touch switch.
 */
package com.talletia.gamemode.ui;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.MenuItem;

import com.talletia.gamemode.R;
import com.talletia.gamemode.banner.ScreenUtil;
import com.talletia.mifavor.widget.ActivityZTE;

public class SuperTouchActivity extends ActivityZTE {

  private static final String TAG = "GameMode-SuperTouchActivity";

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.d(TAG, "onConfigurationChanged in densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
    // Overwritten so the base class never sees the user's font scale or density.
    newConfig.fontScale = 1.0f;
    newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
    Log.d(TAG, "onConfigurationChanged out densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ScreenUtil.setDefaultDisplay(this);
    setContentView(R.layout.activity_super_touch);
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.title_super_touch);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // After finish, control still falls through to super, whose result is returned.
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  public static class GameModePreferenceFragment extends BasePrefFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.game_setting_st);
      // Casts to the platform SwitchPreference, so a preference of another type under this key
      // would throw ClassCastException here.
      bindPreferenceToValue((SwitchPreference) findPreference(getResources().getString(R.string.key_super_touch)));
    }

    @Override
    public void onResume() {
      super.onResume();
    }
  }

}
