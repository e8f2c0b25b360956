/*
 * Builds LauncherItem lists of candidate apps from two sources: the launcher's favorites content
 * provider, and the activities that LauncherApps reports for every user profile. Each item is
 * filled in by fillAppTitleAndIcon with its component, a system-app flag, a label and, unless in
 * fast mode, a badged icon. It is then passed through the same exclusion rules: system apps are
 * dropped unless they are in a filter list or are one of two named packages, and messaging apps
 * from AppNameTable are dropped. The launcher path also keeps system apps found in the game
 * database. Package change callbacks from LauncherAppsManager are forwarded to
 * GameModeState.onGamePackageChanged as numeric codes.
 */
package com.talletia.gamemode.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.gamemode.launcher.GameModeManager.LauncherItem;
import com.talletia.gamemode.utils.AppNameTable;
import com.talletia.gamemode.utils.FeatureSwitches;
import com.talletia.gamemode.utils.GameModeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LauncherAppLoader implements LauncherAppsManager.PackageChangeListener {
   /**
    * Authority of the launcher's content provider; loadAppsFromLauncher appends "/favorites" to
    * it.
    */
   public static final String launcherAuthority = "com.talletia.mifavor.launcher.settings".intern();
   /**
    * Entries are "package/class" strings, compared with ComponentName.flattenToString() in
    * isNotInFilterList.
    */
   private static final String[] defaultFilterActivities = {"com.android.browser/com.tencent.mtt.SplashActivity", "com.qiyi.video.zte/com.qiyi.video.zte.activity.MainActivity", "com.qiyi.video/com.qiyi.video.WelcomeActivity", "com.talletia.videoplayer/com.talletia.videoplayer.VideoBrowserActivity", "com.ume.browser/com.ume.browser.MainActivity", "com.tencent.mtt/com.tencent.mtt.SplashActivity", "com.talletia.myvideoview/com.talletia.myvideoview.VideoBrowserActivity", "com.lightsky.video/com.lightsky.video.LauncherActivity", "com.tencent.qqlive/com.tencent.qqlive.ona.activity.WelcomeActivity"};
   /**
    * Used instead of the default list when FeatureSwitches.isFeatureOff() is true.
    */
   private static final String[] altFilterActivities = {"com.android.chrome/com.google.android.apps.chrome.Main", "com.google.android.videos/com.google.android.youtube.videos.EntryPoint", "com.talletia.videoplayer/com.talletia.videoplayer.VideoBrowserActivity", "com.ume.browser.cust/com.ume.browser.MainActivity"};
   /**
    * Created in the constructor, which starts the database copy in the background.
    */
   private final GameInfoDatabase gameInfoStore;
   private final PackageManager packageManager;

   LauncherAppLoader(Context context) {
      this.packageManager = context.getPackageManager();
      this.gameInfoStore = new GameInfoDatabase(context);
      Log.i("GameModeLauncherAppInfo", "LauncherAppInfo out.");
   }

   public List<LauncherItem> loadAppsFromLauncher(Context context, boolean isInFastMode) {
      Log.i("GameModeLauncherAppInfo", "get all app Info from launcher in. InFastMode = " + isInFastMode);
      List<LauncherItem> list = new ArrayList<>();
      Uri uri = Uri.parse("content://" + launcherAuthority + "/favorites");
      Cursor cursor = null;
      int count;

      try {
         // Only launcher rows with itemType 0 and restored 0 are read, and only their intent and
         // profileId columns.
         cursor = context.getContentResolver().query(uri, new String[]{"intent", "profileId"}, "itemType=0 and restored==0", null, null);

         while (cursor != null && cursor.moveToNext()) {
            String intentUri = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
            // Turns the stored profile id into the UserHandle used later for icon badging.
            UserHandle userHandle = GameModeState.getUserHandle(context, cursor.getInt(cursor.getColumnIndexOrThrow("profileId")));
            LauncherItem gameInfo = new LauncherItem(null, null, intentUri, userHandle);
            // Sets the component, label and system flag on the item; when parsing fails the
            // component stays null and the check below drops the row.
            this.fillAppTitleAndIcon(gameInfo, isInFastMode);
            // A row whose intent has no component is skipped.
            if (gameInfo.getComponentName() == null) {
               continue;
            }
            String packageName = gameInfo.getComponentName().getPackageName();
            // Keeps this app's own launcher entry out of the list.
            if (GameModeState.getInstanceNoCreate().getAppContext().getPackageName().equals(packageName)) {
               continue;
            }

            // Example: a system app that is not in the filter list, not in the game database and
            // not one of the two video or browser packages meets all four conditions and is
            // dropped. A non-system app fails the first condition and goes on to the messaging
            // check.
            if (gameInfo.isInstalled() && this.isNotInFilterList(context, gameInfo) && !this.isGameApp(gameInfo.getComponentName()) && !this.isSystemVideoOrBrowser(packageName)) {
               Log.i("GameModeLauncherAppInfo", "get all app Info from launcher, is Filtered appliction = " + packageName);
               continue;
            }

            if (this.isImApplication(packageName)) {
               Log.i("GameModeLauncherAppInfo", "get all app Info from launcher, is Im appliction = " + packageName);
               continue;
            }

            Log.i("GameModeLauncherAppInfo", "get all app Info from launcher, gameInfo = " + gameInfo.toString());
            list.add(gameInfo);
         }

         // count only feeds the closing log line. On an exception the returned list still holds
         // the rows accepted before it was thrown.
         count = list.size();
      } catch (Exception e) {
         Log.e("GameModeLauncherAppInfo", "get all app Info from launcher, exception = " + e.toString());
         count = 0;
      } finally {
         GameModeState.closeQuietly(cursor);
      }

      Log.i("GameModeLauncherAppInfo", "get all app Info from launcher out, the size of gameInfos = " + count);
      return list;
   }

   /**
    * Lists every launchable activity in every profile reported by UserManager, using the same
    * rules as the launcher path except that the game database is not consulted.
    */
   public List<LauncherItem> loadAllAppsFromSystem(Context context, boolean isInFastMode) {
      Log.d("GameModeLauncherAppInfo", "loadAllAppsFromSys in. isInFastMode = " + isInFastMode);
      List<LauncherItem> gameInfos = new ArrayList<>();
      UserManager userManagerCompat = (UserManager) context.getSystemService(Context.USER_SERVICE);
      LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
      Iterator<UserHandle> profiles = userManagerCompat.getUserProfiles().iterator();
      do {
         // The loop ends only here, once every profile has been visited.
         if (!profiles.hasNext()) {
            Log.i("GameModeLauncherAppInfo", "loadAllAppsFromSys out. the size of gameInfos = " + gameInfos.size());
            return gameInfos;
         }

         UserHandle userHandle = profiles.next();
         List<LauncherActivityInfo> activityInfos = launcherApps.getActivityList(null, userHandle);
         // A profile without launchable apps is skipped; the profiles after it are still scanned.
         if ((activityInfos == null) || (activityInfos.isEmpty())) {
            continue;
         }
         int activitySize = activityInfos.size();
         for(int j = 0; j < activitySize; j++) {
            LauncherActivityInfo info = activityInfos.get(j);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            Intent Intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(info.getComponentName()).setFlags(270532608);
            LauncherItem appInfo = new LauncherItem(null, null, Intent.toUri(0), info.getUser());
            this.fillAppTitleAndIcon(appInfo, isInFastMode);
            String pkg = appInfo.getComponentName().getPackageName();
            // A system app is dropped unless it is in the filter list or is one of the two video
            // or browser packages; the branch only logs and adds nothing.
            if (appInfo.isInstalled() && this.isNotInFilterList(context,appInfo) && !this.isSystemVideoOrBrowser(pkg)) {
               Log.i("GameModeLauncherAppInfo", "get all app Info from System, should filtered appliction = " + pkg);

            }else if (this.isImApplication(pkg)) {
               Log.i("GameModeLauncherAppInfo", "get all app Info from System, is Im appliction = " + pkg);

            }else {
               Log.d("GameModeLauncherAppInfo", "get all app Info from System, gameInfo =  " + appInfo.toString());
               gameInfos.add(appInfo);
            }
         }
      } while(true);
   }

   /**
    * True for exactly two package names; an empty name gives false.
    */
   private boolean isSystemVideoOrBrowser(String pkgName) {
      if (TextUtils.isEmpty(pkgName)) {
         Log.w("GameModeLauncherAppInfo", "isSystemVideoOrBrowser pkg is empty.");
         return false;
      } else if ("com.talletia.videoplayer".equals(pkgName) || "com.ume.browser".equals(pkgName)) {
         Log.e("GameModeLauncherAppInfo", "isSystemVideoOrBrowser pkg is " + pkgName);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Checks one intent URI against the same rules as loadAllAppsFromSystem. It returns null for an
    * empty URI, a filtered system app or a messaging app, and otherwise returns the item with its
    * icon loaded, since fast mode is off.
    */
   LauncherItem buildValidAppInfo(Context context, String intentUri, UserHandle handle) {
      if (TextUtils.isEmpty(intentUri)) {
         return null;
      }
      LauncherItem appInfo = new LauncherItem(null, null, intentUri, handle);
      fillAppTitleAndIcon(appInfo, false);
      Log.d("GameModeLauncherAppInfo", "isValid gameInfo = " + appInfo.toString());
      String pkg = appInfo.getComponentName().getPackageName();
      if (appInfo.isInstalled() && isNotInFilterList(context, appInfo) && !isSystemVideoOrBrowser(pkg)) {
         return null;
      } else if (isImApplication(pkg)) {
         return null;
      } else {
         return appInfo;
      }
   }

   /**
    * The list is rebuilt on every call, so a change in the feature switch takes effect on the next
    * check. A null component gives false, which makes the callers' filter condition false.
    */
   private boolean isNotInFilterList(Context context,LauncherItem item) {
      List<String> filterActivities = new ArrayList<>();
      if(FeatureSwitches.isFeatureOff()) {
         filterActivities.addAll(Arrays.asList(altFilterActivities));
      } else {
         filterActivities.addAll(Arrays.asList(defaultFilterActivities));
      }

      return item.getComponentName() != null && !filterActivities.contains(item.getComponentName().flattenToString());
   }

   /**
    * Returns false while the database copy has not finished, so early checks do not find any
    * games.
    */
   boolean isGameApp(ComponentName componentName) {
      if (componentName == null) {
         Log.e("GameModeLauncherAppInfo", "isGameApp componentName is null.");
         return false;
      } else {
         return this.gameInfoStore.isReady() && this.gameInfoStore.isGamePackage(componentName.getPackageName()) ? true : false;
      }
   }

   /**
    * The callbacks below forward to GameModeState.onGamePackageChanged with a code. Added and
    * unsuspended pass 1, changed and available pass 2, removed and suspended pass 3, and
    * unavailable passes 4.
    */
   @Override
   public void packageAdded(String packageName, UserHandle user) {
      GameModeState.getInstanceNoCreate().onGamePackageChanged(1, user, packageName);
   }

   @Override
   public void packageChanged(String packageName, UserHandle user) {
      GameModeState.getInstanceNoCreate().onGamePackageChanged(2, user, packageName);
   }

   @Override
   public void packageRemoved(String packageName, UserHandle handle) {
      // Removal goes through notifyPackagesStateChanged and so sends code 3, the same as
      // suspension.
      this.notifyPackagesStateChanged(handle, packageName);
   }

   @Override
   public void packagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
      GameModeState.getInstanceNoCreate().onGamePackageChanged(2, user, packageNames);
   }

   @Override
   public void packagesSuspended(String[] packageNames, UserHandle user) {
      GameModeState.getInstanceNoCreate().onGamePackageChanged(3, user, packageNames);
   }

   @Override
   public void packagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
      // Nothing is sent when the packages are being replaced.
      if (!replacing) {
         GameModeState.getInstanceNoCreate().onGamePackageChanged(4, user, packageNames);
      }
   }

   @Override
   public void packagesUnsuspended(String[] packageNames, UserHandle user) {
      GameModeState.getInstanceNoCreate().onGamePackageChanged(1, user, packageNames);
   }

   /**
    * Parses the item's intent, records its component, then looks up the package to set the system
    * flag, the label and, outside fast mode, the icon. Each failure logs and returns early,
    * leaving the later fields unset.
    */
   void fillAppTitleAndIcon(LauncherItem appInfo, boolean isInFastMode) {
      if (appInfo == null) {
         Log.e("GameModeLauncherAppInfo", "getAppTitleAndIcon gameInfo is null.");
         return;
      }
      try {
         // The value returned by getPackageName() is what is parsed as the intent URI.
         Intent sourceIntent = GameModeUtils.parseIntentUri(appInfo.getPackageName());
         if (sourceIntent == null) {
            Log.e("GameModeLauncherAppInfo", "getAppTitleAndIcon Error parsing Intent");
            return;
         }
         ComponentName component = sourceIntent.getComponent();
         if (component == null) {
            Log.e("GameModeLauncherAppInfo", "getAppTitleAndIcon Error parsing componentName");
            return;
         }
         appInfo.setComponentName(component);
         // A package that is not installed makes getPackageInfo throw; the catch below logs it,
         // and the component set above is kept.
         PackageInfo pkgInfo = this.packageManager.getPackageInfo(component.getPackageName(), 0);
         ApplicationInfo appInfos = pkgInfo.applicationInfo;
         if (appInfos == null) {
            Log.e("GameModeLauncherAppInfo", "getAppTitleAndIcon Error parsing appInfo");
            return;
         }
         // The installed flag is given isSystemApp's result, and the loaders' filter rules read it
         // that way.
         appInfo.setInstalled(this.isSystemApp(pkgInfo));
         appInfo.setLabel(String.valueOf(appInfos.loadLabel(this.packageManager)));
         // Fast mode skips icon loading and badging, so the icon stays unset.
         if (!isInFastMode) {
            appInfo.setIcon(badgeIconForUser(appInfos.loadIcon(this.packageManager), appInfo.getUser(), GameModeState.getInstanceNoCreate().getAppContext()));
         }
      } catch (Exception e) {
         Log.e("GameModeLauncherAppInfo", "getAppTitleAndIcon Exception " + e.toString());
      }
   }

   /**
    * Returns null when the intent has no component, the package has no ApplicationInfo, or the
    * lookup throws.
    */
   Drawable getAppIcon(Intent Intent, UserHandle userHandle) {
      try {
         ComponentName component = Intent.getComponent();
         if (component != null) {
            ApplicationInfo appInfos = this.packageManager.getPackageInfo(component.getPackageName(), 0).applicationInfo;
            if (appInfos != null) {
               return badgeIconForUser(appInfos.loadIcon(this.packageManager), userHandle, GameModeState.getInstanceNoCreate().getAppContext());
            }
         }
      } catch (Exception e) {
         Log.e("GameModeLauncherAppInfo", "getIcon exception " + e.toString());
      }
      return null;
   }

   public static Drawable badgeIconForUser(Drawable drawable, UserHandle userHandle, Context context) {
      // The icon is returned as is for a null handle or the current user; for another profile it
      // gets the system's work-profile badge.
      return (userHandle == null || android.os.Process.myUserHandle().equals(userHandle)) ? drawable : context.getPackageManager().getUserBadgedIcon(drawable, userHandle);
   }

   private boolean isSystemApp(PackageInfo pInfo) {
      if (pInfo == null) {
         Log.e("GameModeLauncherAppInfo", "isSysApp info is null.");
         return false;
      }
      // Bit 1 is ApplicationInfo.FLAG_SYSTEM.
      boolean isSysApp = (pInfo.applicationInfo.flags & 1) != 0;
      if (isSysApp) {
         return true;
      }
      // Also treat apps whose source dir has no '-' or lies under an "-o/" dir as preinstalled
      String sourceDir = pInfo.applicationInfo.sourceDir;
      if (TextUtils.isEmpty(sourceDir)) {
         return false;
      }
      // Example: "/system/app/Foo/Foo.apk" has no '-' and gives true, while
      // "/data/app/com.a-1/base.apk" has '-' but no "-o/" and gives false.
      return sourceDir.indexOf("-") == -1 || sourceDir.indexOf("-o/") != -1;
   }

   private boolean isImApplication(String pkg) {
      if (TextUtils.isEmpty(pkg)) {
         Log.w("GameModeLauncherAppInfo", "isIMAppliction pkg is empty.");
         return false;
      }
      // Each table is searched by the first column of its rows. Which table is searched depends on
      // the feature switches.
      if (FeatureSwitches.isFeatureOn()) {
         for(int i = 0; i < AppNameTable.appLabels.length; ++i) {
            if(pkg.equals(AppNameTable.appLabels[i][0])) {
               return true;
            }
         }
      }
      if (FeatureSwitches.isFeatureOff()) {
         for(int i = 0; i < AppNameTable.messagingApps.length; ++i) {
            if(pkg.equals(AppNameTable.messagingApps[i][0])) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Varargs, so packageRemoved can pass one name and other callers an array; every call sends
    * code 3.
    */
   public void notifyPackagesStateChanged(UserHandle user, String... packageNames) {
      GameModeState.getInstanceNoCreate().onGamePackageChanged(3, user, packageNames);
   }
}
