/*
 * Implements LauncherAppsManager on top of the system LauncherApps service. Each registered
 * PackageChangeListener is wrapped in a CallbackAdapter that passes every LauncherApps callback
 * straight on to it. The map from listener to adapter is what lets unregisterListener find and
 * remove the system callback for a listener. Map updates are done under a lock, and the calls to
 * LauncherApps are made after leaving it.
 */
package com.talletia.gamemode.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.ArrayMap;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class SystemLauncherAppsManager extends LauncherAppsManager {
   private final LauncherApps launcherApps;
   /**
    * Keyed by the caller's listener; holds the adapter currently registered with LauncherApps for
    * it.
    */
   private final ArrayMap<PackageChangeListener, CallbackAdapter> listenerCallbacks = new ArrayMap<>();

   SystemLauncherAppsManager(Context context) {
      this.launcherApps = (LauncherApps)context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
   }

   @Override
   public void registerListener(PackageChangeListener listener) {
      // Registering the same listener twice replaces the map entry and unregisters the first
      // adapter from the system.
      SystemLauncherAppsManager.CallbackAdapter adapter = new SystemLauncherAppsManager.CallbackAdapter(listener);
      SystemLauncherAppsManager.CallbackAdapter previous;
      // Only the map update is locked. registerCallback and unregisterCallback run outside it.
      synchronized(this.listenerCallbacks) {
         previous = this.listenerCallbacks.put(listener, adapter);
      }
      if (previous != null) {
         this.launcherApps.unregisterCallback(previous);
      }

      this.launcherApps.registerCallback(adapter);
   }

   @Override
   public void unregisterListener(PackageChangeListener listener) {
      SystemLauncherAppsManager.CallbackAdapter adapter;
      synchronized(this.listenerCallbacks) {
         // A listener that was never registered gives null, and nothing is unregistered.
         adapter = this.listenerCallbacks.remove(listener);
      }

      if (adapter != null) {
         this.launcherApps.unregisterCallback(adapter);
      }
   }

   @Override
   public List<LauncherActivityInfo> getActivityList(String pkg, UserHandle user) {
      List<LauncherActivityInfo> activityList = this.launcherApps.getActivityList(pkg, user);
      // An empty result is replaced by the shared, immutable Collections.emptyList(), so callers
      // must not add to it.
      return activityList.size() == 0 ? Collections.<LauncherActivityInfo>emptyList() : activityList;
   }

   @Override
   public void startMainActivity(ComponentName component, UserHandle user, Rect sourceBounds, Bundle opts) {
      // Delegates directly; any exception from LauncherApps reaches the caller.
      this.launcherApps.startMainActivity(component, user, sourceBounds, opts);
   }

   /**
    * Holds one listener and calls the matching listener method from each callback; it has no state
    * of its own.
    */
   private static class CallbackAdapter extends LauncherApps.Callback {
      private final PackageChangeListener listener;

      public CallbackAdapter(PackageChangeListener l) {
         this.listener = l;
      }

      @Override
      public void onPackageAdded(String packageName, UserHandle user) {
         // Additions are also logged before they are forwarded.
         Log.e("luanlan", "onPackageAdded packageName " + packageName);
         this.listener.packageAdded(packageName, user);
      }

      @Override
      public void onPackageChanged(String packageName, UserHandle user) {
         this.listener.packageChanged(packageName, user);
      }

      @Override
      public void onPackageRemoved(String packageName, UserHandle user) {
         this.listener.packageRemoved(packageName, user);
      }

      @Override
      public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
         this.listener.packagesAvailable(packageNames, user, replacing);
      }

      @Override
      public void onPackagesSuspended(String[] packageNames, UserHandle user) {
         this.listener.packagesSuspended(packageNames, user);
      }

      @Override
      public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
         this.listener.packagesUnavailable(packageNames, user, replacing);
      }

      @Override
      public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
         this.listener.packagesUnsuspended(packageNames, user);
      }
   }
}
