/*
 * Identical to the Lollipop manager; getInstance picks it when isNougatOrLater is set.
 */
package com.talletia.gamemode.user;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(24)
public class NougatUserProfileManager extends LollipopUserProfileManager {

    NougatUserProfileManager(Context context) {
        super(context);
    }
}
