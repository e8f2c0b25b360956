/*
 * Publishes the running Application through a static field set in onCreate; both getters return
 * null until onCreate has run.
 */
package com.talletia.gamemode;

import android.app.Application;
import android.content.Context;

public class GameApplication extends Application {
    private static GameApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static GameApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }
}
