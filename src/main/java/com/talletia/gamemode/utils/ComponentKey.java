/*
 * Immutable key that pairs a component name with a user profile, for use in hash-based maps and
 * sets. Equality compares both parts with equals.
 */
package com.talletia.gamemode.utils;

import android.content.ComponentName;

import com.talletia.gamemode.user.UserProfile;

import java.util.Arrays;

public class ComponentKey {
    public final ComponentName component;
    public final UserProfile extra;
    private final int hash;

    public ComponentKey(ComponentName componentName, UserProfile extra) {
        this.component = componentName;
        this.extra = extra;
        // The hash is computed once here, which is valid because both fields are final.
        // Arrays.hashCode also accepts null elements.
        this.hash = Arrays.hashCode(new Object[]{this.component, this.extra});
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && (obj instanceof ComponentKey) && ((ComponentKey) obj).component.equals(this.component) && ((ComponentKey) obj).extra.equals(this.extra);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
