/*
 * Gives one process-wide LauncherAppsManager, created lazily under a lock and always backed by
 * SystemLauncherAppsManager built with the application context. It declares the launcher
 * operations callers use and a PackageChangeListener interface whose methods match the package
 * callbacks of LauncherApps.
 */
package com.talletia.gamemode.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.List;

public abstract class LauncherAppsManager {
   private static final Object lock = new Object();
   /**
    * Guarded by lock, so concurrent first calls create only one instance.
    */
   private static LauncherAppsManager instance;

   protected LauncherAppsManager() {
   }

   public static LauncherAppsManager getInstance(Context context) {
      synchronized(lock) {
         if (instance == null) {
            instance = new SystemLauncherAppsManager(context.getApplicationContext());
         }

         return instance;
      }
   }

   public abstract void startMainActivity(ComponentName component, UserHandle user, Rect sourceBounds, Bundle opts);

   public abstract void registerListener(PackageChangeListener listener);

   public abstract void unregisterListener(PackageChangeListener listener);

   public abstract List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user);

   /**
    * SystemLauncherAppsManager's adapter calls each method from the matching LauncherApps.Callback
    * method, with the same arguments.
    */
   public interface PackageChangeListener {
       void packageAdded(String packageName, UserHandle user);

       void packageChanged(String packageName, UserHandle user);

       void packageRemoved(String packageName, UserHandle user);

       void packagesAvailable(String[] packageNames, UserHandle user, boolean replacing);

       void packagesSuspended(String[] packageNames, UserHandle user);

       void packagesUnavailable(String[] packageNames, UserHandle user, boolean replacing);

       void packagesUnsuspended(String[] packageNames, UserHandle user);
   }
}
