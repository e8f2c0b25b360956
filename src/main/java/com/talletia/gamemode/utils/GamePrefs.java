/*
 * Thin wrapper over one named SharedPreferences file in the application context. getDefault names
 * the file after the package plus "_preferences", so package a.b gives a.b_preferences; with uses
 * a name the caller gives. Both return null when the context or the name is missing. Writes go
 * through apply, so they are queued rather than committed before the call returns.
 */
package com.talletia.gamemode.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talletia.gamemode.GameApplication;

import java.util.ArrayList;
import java.util.List;

public class GamePrefs {
    private static final String TAG = "GamePrefs";
    private SharedPreferences mPreferences;

    public static GamePrefs getDefault() {
        Context appContext = GameApplication.getAppContext();
        if (appContext == null) {
            Log.w(TAG, "with, appContext is null !!!");
            return null;
        }
        return new GamePrefs(appContext.getPackageName() + "_preferences");
    }

    public static GamePrefs with(String name) {
        if (name == null || name.isEmpty()) {
            Log.w(TAG, "with, input preferencesName is null or empty !!!");
            return null;
        }
        return new GamePrefs(name);
    }

    /**
     * If the name is empty or there is no application context, the instance is built with
     * mPreferences still null.
     */
    private GamePrefs(String name) {
        if (name == null || name.isEmpty()) {
            Log.w(TAG, "Prefs, input preferencesName is null or empty !!!");
            return;
        }
        Context appContext = GameApplication.getAppContext();
        if (appContext == null) {
            Log.w(TAG, "Prefs, appContext is null !!!");
        } else {
            this.mPreferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    public void putString(String key, String value) {
        this.mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return this.mPreferences.getBoolean(key, false);
    }

    /**
     * An array is stored as name_length plus one entry per index. For name "games" with
     * games_length 2, this removes games_length, games[0] and games[1], then the plain key
     * "games". Each removal is a separate apply.
     */
    public void removeArray(String name) {
        if (contains(name + "_length")) {
            int length = getInt(name + "_length");
            if (length >= 0) {
                this.mPreferences.edit().remove(name + "_length").apply();
                for (int i = 0; i < length; i++) {
                    this.mPreferences.edit().remove(name + "[" + i + "]").apply();
                }
            }
        }
        this.mPreferences.edit().remove(name).apply();
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return this.mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        this.mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return this.mPreferences.contains(key);
    }

    public List<String> getAllKeys() {
        // Copies the key set into a new list, so changing the list does not touch the stored
        // preferences.
        return new ArrayList<>(this.mPreferences.getAll().keySet());
    }

    public void clear() {
        this.mPreferences.edit().clear().apply();
    }

    /**
     * A missing key reads as -1, just as getBoolean falls back to false.
     */
    public int getInt(String key) {
        return this.mPreferences.getInt(key, -1);
    }
}
