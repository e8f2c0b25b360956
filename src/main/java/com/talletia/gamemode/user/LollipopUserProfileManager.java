/*
 * Adds nothing over the multi-user manager; the package manager fetched in the constructor is
 * discarded.
 */
package com.talletia.gamemode.user;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(21)
public class LollipopUserProfileManager extends MultiUserProfileManager {
    LollipopUserProfileManager(Context context) {
        super(context);
        context.getPackageManager();
    }
}
