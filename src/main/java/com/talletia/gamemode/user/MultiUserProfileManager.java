/*
 * Maps profiles to UserManager serial numbers and back, answering from serialByProfile or
 * profileCache instead whenever that map is non-null.
 */
package com.talletia.gamemode.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.UserManager;

import com.talletia.gamemode.utils.IterableLongSparseArray;

import java.util.HashMap;

@TargetApi(17)
public class MultiUserProfileManager extends LegacyUserProfileManager {
    protected HashMap<UserProfile, Long> serialByProfile;
    protected UserManager userManager;
    protected IterableLongSparseArray<UserProfile> profileCache;

    MultiUserProfileManager(Context context) {
        this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public long getSerialNumber(UserProfile user) {
        synchronized (this) {
            // With the map set, a profile missing from it gives 0 without asking UserManager.
            if (this.serialByProfile != null) {
                Long sn = this.serialByProfile.get(user);
                return sn == null ? 0 : sn.longValue();
            }
        }
        return this.userManager.getSerialNumberForUser(user.getHandle());
    }

    @Override
    public UserProfile getProfileBySerial(long serial) {
        synchronized (this) {
            // With the cache set, a missing serial gives null; otherwise UserManager returns null
            // for an unknown serial, and fromUserHandle passes that on as null.
            if (this.profileCache != null) {
                UserProfile userProfile = this.profileCache.get(serial);
                return userProfile;
            }
        }
        return UserProfile.fromUserHandle(this.userManager.getUserForSerialNumber(serial));
    }
}
