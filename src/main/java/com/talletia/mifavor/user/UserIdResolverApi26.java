/*
 * Maps a UserHandle to its numeric user id through getIdentifier; a null handle throws.
 */
package com.talletia.mifavor.user;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.UserHandle;

@TargetApi(Build.VERSION_CODES.O)
public class UserIdResolverApi26 extends UserIdResolver {

    @Override
    public int getUserId(UserHandle user) {
        return user.getIdentifier();
    }
}
