/*
 * Screen that hosts the Bluetooth stereo setting. The activity pins the font scale and density to
 * defaults and shows an Up button that finishes it. Its nested fragment loads the Bluetooth
 * settings XML and binds the stereo switch to the shared change listener in BasePrefFragment.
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

public class BluetoothStereoActivity extends ActivityZTE {
  private static final String TAG = "GameMode-BluetoothStereoActivity";

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.d(TAG, "onConfigurationChanged in densityDpi = " + newConfig.densityDpi + ", fontScale = "
        + newConfig.fontScale);
    // Font scale is forced to 1.0 and density is reset to the display default before the config is
    // passed on. This keeps user font or display-size changes from rescaling this screen.
    newConfig.fontScale = 1.0f;
    newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
    Log.d(TAG, "onConfigurationChanged out densityDpi = " + newConfig.densityDpi + ", fontScale = "
        + newConfig.fontScale);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Applies the same default display settings at creation, before the layout is inflated.
    ScreenUtil.setDefaultDisplay(this);
    setContentView(R.layout.activity_bluetooth_stereo);

    ActionBar bar = getActionBar();
    if (bar != null) {
      bar.setDisplayHomeAsUpEnabled(true);
      bar.setTitle(R.string.title_bluetooth_stereo);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        // Up finishes the activity, and the call still falls through to super, whose result is
        // returned.
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  public static class GameModePreferenceFragment extends BasePrefFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.game_setting_bt);

      // Bind the summaries of preferences to their values.
      bindPreferenceToValue((SwitchPreference) findPreference(getResources().getString(
          R.string.key_bluetooth_stereo)));
    }

    @Override
    public void onResume() {
      super.onResume();
    }
  }
}
