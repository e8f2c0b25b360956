/*
 * Shows the update settings screen. The outer fragment only supplies the layout, and initViews
 * just logs. The nested preference fragment loads the update list and puts the update entry into
 * professional mode on create and again on every resume.
 */
package com.talletia.gamemode.ui.settingsfragment;

import android.os.Bundle;
import android.util.Log;

import com.talletia.gamemode.R;
import com.talletia.gamemode.ui.BasePrefFragment;
import com.talletia.gamemode.utils.UpdatePreference;

/**
 * Gamemode support frag
 */
public class Settings05UpdateFragment extends BaseSettingsFragment {
    private static final String TAG = "GameMode=Settings05UpdateFragment";

    @Override
    protected void initViews() {
        Log.d(TAG, "init Views out.");
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.professional_settings_05update;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * preference reference
     */
    public static class GameModePreferenceFrag extends BasePrefFragment {

        public GameModePreferenceFrag() { }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "GameModePreferenceFrag onCreate in.");
            addPreferencesFromResource(R.xml.games_setting_update);

            // The cast requires the entry under this key to be an UpdatePreference.
            UpdatePreference pre = (UpdatePreference) findPreference(getResources().getString(R.string.key_zte_update));
            pre.setProfessionalMode(true);
        }

        /**
         * Looks the entry up again and re-applies professional mode on each resume.
         */
        private void refreshPreference() {
            UpdatePreference pre = (UpdatePreference) findPreference(getResources().getString(R.string.key_zte_update));
            pre.setProfessionalMode(true);
            Log.d(TAG, "GameModePreferenceFrag refreshPreference out.");
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d(TAG, "GameModePreferenceFrag onResume in.");
            refreshPreference();
        }

    }
}
