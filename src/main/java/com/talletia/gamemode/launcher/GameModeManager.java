/*
 * Gives callers one shared, lazily created game-mode service object behind an abstract API. It
 * also defines the callback contract for data and package changes, and the per-app item that list
 * and lookup methods return. `getInstance` builds the single instance once, under a lock, by
 * asking `GameModeState` for its proxy using the application context. `getInstanceNoCreate` only
 * reads whatever instance already exists. The abstract methods are implemented by that proxy type,
 * which must therefore be a subclass of this one.
 */
package com.talletia.gamemode.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Log;

import java.util.List;

public abstract class GameModeManager {
  private static GameModeManager sInstance = null;
  private static final Object sLock = new Object();

  /**
   * Creation and reads both hold `sLock`, so concurrent first calls build at most one instance. If
   * `getGMManager` yields null, `sInstance` stays null and the next call tries again.
   */
  public static GameModeManager getInstance(Context context) {
    synchronized (sLock) {
      if (sInstance == null) {
        Log.d("GameModeManager", "GameModeManager instance init");
        sInstance = GameModeState.getGMManager(context.getApplicationContext());
        if (sInstance == null) {
          Log.w("GameModeManager", "GameModeManager INSTANCE is null.");
        } else {
          Log.d("GameModeManager", "GameModeManager INSTANCE isn't null.");
        }
      }
      return sInstance;
    }
  }

  /**
   * Never triggers creation, so it returns null until some caller has gone through `getInstance`
   * successfully.
   */
  public static GameModeManager getInstanceNoCreate() {
    synchronized (sLock) {
      if (sInstance == null) {
        Log.e("GameModeManager", "getInstanceNoCreate sInstance is null.");
      } else {
        Log.d("GameModeManager", "getInstanceNoCreate sInstance isn't null.");
      }
      return sInstance;
    }
  }

  public abstract void init(Context context);

  public abstract void release(Context context);

  public abstract void setDataCallback(DataCallback callback);

  public abstract int getGameModeSwitch();

  public abstract List<LauncherItem> getAllItems(boolean showHiddenApps);

  public abstract LauncherItem getItemInfo(String packageName, UserHandle user);

  public abstract Drawable getIcon(Intent intentInfo, UserHandle user);

  public abstract boolean isModeEnabled(int pkgType);

  public abstract boolean isLauncherComponent(ComponentName componentName);

  public abstract int getSmartCastSwitch();

  public abstract void setNewNotification(Context context, String pkgName, int hasNew);

  public abstract void cancelImVibrate();

  public abstract int getShowOnOtherAppStatus();

  public abstract boolean setShowOnOtherAppStatus(int mode);

  public abstract int getKeyLockStatus();

  public abstract void refresh();

  public interface DataCallback {
    void onGameDataChanged();

    void onGamePackageChanged(int changeType, UserHandle user, String... packageNames);
  }

  /**
   * The constructor always starts an item as not installed and with no component. Callers fill
   * those in afterwards through the setters.
   */
  public static class LauncherItem {
    private String label = "";

    private Drawable icon = null;

    private String packageName;

    private ComponentName componentName = null;

    private boolean isInstalled;

    private UserHandle user;

    public LauncherItem(String label, Drawable icon, String packageName, UserHandle user) {
      this.label = label;
      this.icon = icon;
      this.packageName = packageName;
      this.isInstalled = false;
      this.componentName = null;
      this.user = user;
    }

    void setLabel(String label) {
      this.label = label;
    }

    public Drawable getIcon() {
      return icon;
    }

    public String getPackageName() {
      return packageName;
    }

    public String getLabel() {
      return label;
    }

    public UserHandle getUser() {
      return user;
    }

    public boolean isInstalled() {
      return isInstalled;
    }

    /**
     * Calls `user.toString()` directly, so it needs a non-null user.
     */
    @Override
    public String toString() {
      return "ItemInfo{" + "mLabel='" + label + '\'' + ", mUser=" + user.toString() + '}';
    }

    void setIcon(Drawable icon) {
      this.icon = icon;
    }

    public void setInstalled(boolean installed) {
      isInstalled = installed;
    }

    public ComponentName getComponentName() {
      return componentName;
    }

    public void setComponentName(ComponentName componentName) {
      this.componentName = componentName;
    }
  }
}
