/*
 * Lazily builds one shared resolver under a lock, so concurrent first calls create a single
 * instance; every call returns that UserIdResolverApi26.
 */
package com.talletia.mifavor.user;

import android.os.UserHandle;

public abstract class UserIdResolver {
    private static UserIdResolverApi26 instance = null;
    private static Object lock = new Object();

    public static UserIdResolver getInstance(){
        synchronized (lock){
            if(instance == null){
                instance = new UserIdResolverApi26();
            }
            return instance;
        }
    }
    public abstract int getUserId(UserHandle user);
}
