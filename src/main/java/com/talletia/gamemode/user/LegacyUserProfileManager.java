/*
 * Single-user fallback: every profile maps to serial 0, and every serial back to the current
 * profile.
 */
package com.talletia.gamemode.user;

public class LegacyUserProfileManager extends UserProfileManager {
    LegacyUserProfileManager() {
    }

    @Override
    public long getSerialNumber(UserProfile user) {
        return 0;
    }

    @Override
    public UserProfile getProfileBySerial(long serial) {
        return UserProfile.current();
    }
}
