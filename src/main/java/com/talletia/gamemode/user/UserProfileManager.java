/*
 * Lazily creates one manager for the process, picking the newest class whose platform flag is set,
 * from Nougat down to the single-user legacy manager.
 */
package com.talletia.gamemode.user;

import android.content.Context;

import com.talletia.gamemode.utils.GameModeUtils;

public abstract class UserProfileManager {
    private static final Object LOCK = new Object();
    private static UserProfileManager instance;

    public abstract UserProfile getProfileBySerial(long serialNumber);

    public abstract long getSerialNumber(UserProfile userProfile);

    protected UserProfileManager() {
    }

    public static UserProfileManager getInstance(Context context) {
        UserProfileManager userProfileManager;
        // LOCK makes concurrent first calls share a single instance; later calls ignore their
        // context, and the manager is built from the application context rather than the one
        // passed in.
        synchronized (LOCK) {
            if (instance == null) {
                if (GameModeUtils.isNougatOrLater) {
                    instance = new NougatUserProfileManager(context.getApplicationContext());
                } else if (GameModeUtils.isLollipopOrLater) {
                    instance = new LollipopUserProfileManager(context.getApplicationContext());
                } else if (GameModeUtils.isJellyBeanMr1OrLater) {
                    instance = new MultiUserProfileManager(context.getApplicationContext());
                } else {
                    instance = new LegacyUserProfileManager();
                }
            }
            userProfileManager = instance;
        }
        return userProfileManager;
    }
}
