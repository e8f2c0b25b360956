/*
 * Wraps a UserHandle as a hashable key for icon cache entries and serial lookups.
 */
package com.talletia.gamemode.user;

import android.annotation.TargetApi;
import android.os.Process;
import android.os.UserHandle;

import com.talletia.gamemode.utils.GameModeUtils;

public class UserProfile {
    private UserHandle handle;

    private UserProfile() {
    }

    private UserProfile(UserHandle handle) {
        this.handle = handle;
    }

    public static UserProfile fromUserHandle(UserHandle handle) {
        // A null handle gives a null profile, which loadCacheFromDb treats as an unresolvable row.
        return handle == null ? null : new UserProfile(handle);
    }

    @TargetApi(17)
    public static UserProfile current() {
        if (GameModeUtils.isJellyBeanMr1OrLater) {
            return new UserProfile(Process.myUserHandle());
        }
        // When isJellyBeanMr1OrLater is false no handle exists, so equals treats all profiles as
        // one, hashCode is 0 and toString is empty.
        return new UserProfile();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserProfile)) {
            return false;
        }
        if (GameModeUtils.isJellyBeanMr1OrLater) {
            return this.handle.equals(((UserProfile) obj).handle);
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (GameModeUtils.isJellyBeanMr1OrLater) {
            return this.handle.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        if (GameModeUtils.isJellyBeanMr1OrLater) {
            return this.handle.toString();
        }
        return "";
    }

    public UserHandle getHandle() {
        return this.handle;
    }
}
