/*
 * Owns the process-wide state of the game-mode launcher: a lazily built singleton holding the
 * system proxy, the launcher app loader and the data callback. It also owns one background loader
 * thread shared by all callers. `getGMManager` stores the application context before creating the
 * singleton, because the constructor registers for locale changes through that context. Most
 * setting and action methods pass through `gmManager.sysInterface` and turn a missing proxy or a
 * thrown exception into a fixed failure value. `clearProviderTask` schedules this process to kill
 * itself two seconds later, unless `initInApplication` has set `initInUI` by the time the delayed
 * task runs.
 */
package com.talletia.gamemode.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.gamemode.utils.GameModeUtils;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GameModeState extends BroadcastReceiver {
  private static volatile GameModeState sInstance = null;
  private static volatile Context appContext = null;
  private static final HandlerThread loaderThread = new HandlerThread("Gm-loader");
  private static Handler loaderHandler = null;
  static {
    // The thread is started at class load. `getLooper` waits until the started thread has its
    // looper, so a null here means the thread is no longer alive.
    loaderThread.start();
    Looper looper = loaderThread.getLooper();
    if (looper != null) {
      loaderHandler = new Handler(loaderThread.getLooper());
    }
    else {
      // The no-argument `Handler` binds to the looper of the thread that loaded this class, so
      // work posted through it runs there rather than on the loader thread.
      loaderHandler = new Handler();
      Log.w("GameAppModeState", "GameModeState looper is null.");
    }
  }
  private GameModeManagerProxy gmManager = null;

  private LauncherAppLoader launcherAppInfo = null;

  private GameModeManager.DataCallback dataCallback;

  private volatile boolean initInUI = false;

  /**
   * `appContext` must already be set when this runs; `getGMManager` makes sure of that by calling
   * `setApplicationContext` first. A locale change delivered to this receiver becomes an
   * `onGameDataChanged` notification.
   */
  private GameModeState(Context context) {
    Log.d("GameAppModeState", "GameModeState in.");
    gmManager = new GameModeManagerProxy(context);
    IntentFilter localeFilter = new IntentFilter();
    localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
    appContext.registerReceiver(this, localeFilter);
    initLauncherAppInfo();
    Log.i("GameAppModeState", "GameModeState out.");
  }

  /**
   * Double-checked locking on the class monitor; the volatile `sInstance` lets callers outside the
   * lock see a fully built object.
   */
  static GameModeState getInstance(Context context) {
    if (sInstance == null) {
      synchronized (GameModeState.class) {
        if (sInstance == null) {
          Log.i("GameAppModeState", "create GameModeState.");
          sInstance = new GameModeState(context);
          if (sInstance == null) {
            Log.e("GameAppModeState", "GameModeState getInstance INSTANCE is null.");
          }
        }
      }
    }
    return sInstance;
  }

  /**
   * A null context is ignored. A second call only logs a warning and then replaces the stored
   * context with the new one's application context.
   */
  static void setApplicationContext(Context context) {
    if (context == null) {
      return;
    }

    if (appContext != null) {
      Log.w("GameAppModeState",
          "ResourceState setApplicationContext called twice! old=" + appContext + " new=" + context);
    }

    appContext = context.getApplicationContext();
  }

  static String getThemeName() {
    // An empty or missing property value is returned as null rather than as an empty string.
    String themeName = GameModeUtils.getSystemProperty("persist.sys.theme_name");
    return !TextUtils.isEmpty(themeName) ? themeName : null;
  }

  public static GameModeState getInstanceNoCreate() {
    if (sInstance == null) {
      Log.e("GameAppModeState", "GameModeState getInstanceNoCreate INSTANCE is null.");
    }
    return sInstance;
  }

  private void initLauncherAppInfo() {
    if (launcherAppInfo == null) {
      launcherAppInfo = new LauncherAppLoader(appContext);
    }
  }

  LauncherAppLoader getLauncherAppInfo() {
    return launcherAppInfo;
  }

  /**
   * Returns false when the proxy or its system interface is missing, or when the call throws, and
   * true otherwise. `startImActivity`, `openFunction`, `startSettingsActivity` and
   * `cancelImVibrate` follow the same pattern.
   */
  public boolean setDormant(int dormantTime) {
    if (this.gmManager == null) {
      Log.e("GameAppModeState", "set Dormant mGMManager is null!");
      return false;
    } else if (this.gmManager.sysInterface == null) {
      Log.e("GameAppModeState", "set Dormant mGMManager.mSysInterface is null!");
      return false;
    } else {
      boolean flag;
      try {
        Log.d("GameAppModeState", "set Dormant times = " + dormantTime);
        this.gmManager.sysInterface.setDormant(dormantTime);
        flag = true;
      } catch (Exception e) {
        Log.e("GameAppModeState", "set Dormant exception = " + e.toString());
        flag = false;
      }
      return flag;
    }
  }

  void initInApplication() {
    Log.d("GameAppModeState", "initInApplication in.");
    if (launcherAppInfo == null) {
      Log.d("GameAppModeState", "create LauncherAppInfo.");
      launcherAppInfo = new LauncherAppLoader(appContext);
    }
    // Unregistering before registering keeps repeated calls from leaving the loader registered
    // more than once. A failure in either step is only logged.
    try {
      LauncherAppsManager.getInstance(appContext).unregisterListener(launcherAppInfo);
      LauncherAppsManager.getInstance(appContext).registerListener(launcherAppInfo);
    } catch (Exception e) {
      Log.e("GameAppModeState", "initInApplication error, e = ", e);
    }
    // Set even if listener registration failed. This is the flag that stops a pending `KillTask`
    // from ending the process.
    initInUI = true;
    Log.d("GameAppModeState", "initInApplication out.");
  }

  public boolean isAutoBrightness() {
    boolean isAutoBrightness = false;
    // `readSettings` also returns -1 on any failure, so a missing or unreadable setting counts as
    // off; only a stored 1 gives true.
    if (1 == this.readSettings(0, "screen_brightness_mode", -1)) {
      isAutoBrightness = true;
    }

    Log.d("GameAppModeState", "is Auto Brightness = " + isAutoBrightness);
    return isAutoBrightness;
  }

  public boolean isShowNvBar() {
    int value = this.readSettings(0, "navigation_bar_state", -1);
    boolean isShow = false;
    if (1 == value) {
      isShow = true;
    }

    Log.d("GameAppModeState", "is Show NV Bar = " + value);
    return isShow;
  }

  public boolean isSuperPowerSaveMode() {
    boolean isSuperPowerSaveMode = false;
    // Unlike the other checks this one defaults to 0, but any failure still yields -1 and so
    // false.
    if (1 == this.readSettings(0, "super_power_save_mode", 0)) {
      isSuperPowerSaveMode = true;
    }

    Log.d("GameAppModeState", "is Super Power Save Mode  = " + isSuperPowerSaveMode);
    return isSuperPowerSaveMode;
  }

  void onGameDataChanged() {
    if (dataCallback == null) {
      Log.w("GameAppModeState", "onGameDataChanged mDataCallback is null ");
      return;
    }
    dataCallback.onGameDataChanged();
  }

  public boolean startImActivity() {
    if (this.gmManager == null) {
      Log.e("GameAppModeState", "start IM Activity mGMManager is null!");
      return false;
    } else if (this.gmManager.sysInterface == null) {
      Log.e("GameAppModeState", "start IM Activity mGMManager.mSysInterface is null!");
      return false;
    } else {
      boolean flag;
      try {
        this.gmManager.sysInterface.startImActivity();
        flag = true;
      } catch (Exception e) {
        Log.e("GameAppModeState", "start IM Activity exception = " + e.toString());
        flag = false;
      }
      return flag;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("GameAppModeState", "onReceive intent=" + intent);
    if (intent == null) {
      Log.w("GameAppModeState", "onReceive, intent is null !!!");
      return;
    }
    String action = intent.getAction();
    if (action == null) {
      Log.w("GameAppModeState", "onReceive, action is null !!!");
      return;
    }

    if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
      onGameDataChanged();
    }
  }

  /**
   * Sets the application context first because `getInstance` may run the constructor, which needs
   * `appContext`.
   */
  public static GameModeManagerProxy getGMManager(Context context) {
    setApplicationContext(context);
    if (getInstance(context).gmManager == null) {
      Log.e("GameAppModeState", "getGMManager mGMManager is null.");
    }
    return getInstance(context).gmManager;
  }

  public void setScreenBrightness(int brightness) {
    this.writeSettings(0, "screen_brightness", brightness);
  }

  public boolean openFunction(int type) {
    if (this.gmManager == null) {
      Log.e("GameAppModeState", "openFunction && mGMManager is null!");
      return false;
    } else if (this.gmManager.sysInterface == null) {
      Log.e("GameAppModeState", "openFunction mGMManager.mSysInterface is null!");
      return false;
    } else {
      boolean flag;
      try {
        this.gmManager.sysInterface.openFunction(type);
        flag = true;
      } catch (Exception e) {
        Log.e("GameAppModeState", "openFunction exception = ", e);
        flag = false;
      }
      return flag;
    }
  }

  /**
   * A null callback leaves the previous callback in place instead of clearing it.
   */
  void setDataCallback(GameModeManager.DataCallback callback) {
    if (callback != null) {
      dataCallback = callback;
    } else {
      Log.w("GameAppModeState", "GameModeState mDataCallback is null can not notify data change!");
    }
  }

  /**
   * Every failure path returns -1, not the caller's default. For example,
   * `getScreenBrightness(100)` with no system interface returns -1, not 100.
   */
  public int readSettings(int type, String key, int value) {
    if (TextUtils.isEmpty(key)) {
      Log.e("GameAppModeState", "readSettings (int) key is null!");
      return -1;
    } else if (this.gmManager == null) {
      Log.e("GameAppModeState", "readSettings (int) mGMManager is null!");
      return -1;
    } else if (this.gmManager.sysInterface == null) {
      Log.e("GameAppModeState", "readSettings (int) mGMManager.mSysInterface is null!");
      return -1;
    } else {
      int v;
      try {
        v = this.gmManager.sysInterface.readSettings(type, key, value);
      } catch (Exception e) {
        Log.e("GameAppModeState", "readSettings (int) exception = " + e.toString());
        return -1;
      }
      return v;
    }
  }

  SharedPreferences getPreferences() {
    // The preferences are read through the shared `appContext`, so this depends on
    // `setApplicationContext` having run.
    return appContext.getSharedPreferences("MiFavor_GM_settings",
        Context.MODE_PRIVATE);
  }

  Context getAppContext() {
    return appContext;
  }

  public boolean startSettingsActivity(String act) {
    if (this.gmManager == null) {
      Log.e("GameAppModeState", "start Settings Activity mGMManager is null!");
      return false;
    } else if (this.gmManager.sysInterface == null) {
      Log.e("GameAppModeState", "start Settings Activity mGMManager.mSysInterface is null!");
      return false;
    } else {
      boolean flag;
      try {
        this.gmManager.sysInterface.startSettingsActivity(act);
        flag = true;
      } catch (Exception e) {
        Log.e("GameAppModeState", "start Settings Activity exception = " + e.toString());
        flag = false;
      }
      return flag;
    }
  }

  boolean writeSettings(int type, String key, int value) {
    if (TextUtils.isEmpty(key)) {
      Log.e("GameAppModeState", "writeSettings (int) key is null!");
      return false;
    } else if (this.gmManager == null) {
      Log.e("GameAppModeState", "writeSettings (int) mGMManager is null!");
      return false;
    } else if (this.gmManager.sysInterface == null) {
      Log.e("GameAppModeState", "writeSettings (int) mGMManager.mSysInterface is null!");
      return false;
    } else {
      boolean v;
      try {
        // The int is sent as its decimal string, so 5 becomes "5". The second argument is always
        // 0.
        v = this.gmManager.sysInterface.writeSettings(type, 0, key, String.valueOf(value));
      } catch (Exception e) {
        Log.e("GameAppModeState", "writeSettings (int) exception = " + e.toString());
        return false;
      }
      return v;
    }
  }

  /**
   * Only two hard-coded package names map to a settings key. Any other name is logged, nothing is
   * written, and `ret` stays false.
   */
  public void setHasNewNotification(String pkgName, int hasNew) {
    boolean ret = false;
    if ("com.tencent.mobileqq".equals(pkgName)) {
      ret = this.writeSettings(0, "im_qq_new_notification", hasNew);
    } else if ("com.tencent.mm".equals(pkgName)) {
      ret = this.writeSettings(0, "im_wechat_new_notification", hasNew);
    } else {
      Log.w("GameAppModeState", "GameIm- set has new Notification error, pkg = " + pkgName);
    }

    Log.d("GameAppModeState", "GameIm- set has new Notification out, pkg = " + pkgName
        + ", has = " + hasNew + ", ret = " + ret);
  }

  public int getDormant() {
    int time = this.readSettings(0, "screen_off_timeout", -1);
    Log.d("GameAppModeState", "get Dormant = " + time);
    return time;
  }

  /**
   * Falls back to the fixed "0000" string when the proxy is missing or the call throws. A null
   * result from the interface also ends there, because `ret.length()` throws inside the try.
   */
  public String getStringSetting(String key) {
    if (this.gmManager == null) {
      Log.e("GameAppModeState", "get*Or* && mGMManager is null!");
      return "0000";
    } else if (this.gmManager.sysInterface == null) {
      Log.e("GameAppModeState", "get*Or* && mGMManager.mSysInterface is null!");
      return "0000";
    } else {
      try {
        String ret = this.gmManager.sysInterface.getStringSetting(key);
        Log.d("GameAppModeState", "call get*Or* return " + ret.length());
        return ret;
      } catch (Exception e) {
        Log.e("GameAppModeState", "get*Or* && exception = " + e.toString());
        return "0000";
      }
    }
  }

  /**
   * Returns true only when the stored value is exactly 1. Unknown packages keep `hasNew` at -1,
   * and a failed read also gives -1, so both report false.
   */
  public boolean hasNewNotification(String pkgName) {
    boolean ret = false;
    int hasNew = -1;
    if ("com.tencent.mobileqq".equals(pkgName)) {
      hasNew = readSettings(0, "im_qq_new_notification", -1);
    } else if ("com.tencent.mm".equals(pkgName)) {
      hasNew = readSettings(0, "im_wechat_new_notification", -1);
    } else {
      Log.w("GameAppModeState", "GameIm- get has new Notification error, pkg = " + pkgName);
    }

    Log.d("GameAppModeState", "GameIm- get has new Notification out, pkg = " + pkgName
        + ", hasNew = " + hasNew);
    if (1 == hasNew) {
      ret = true;
    }

    return ret;
  }

  public int getScreenBrightness(int defaultValue) {
    return this.readSettings(0, "screen_brightness", defaultValue);
  }

  public boolean cancelImVibrate() {
    if (this.gmManager == null) {
      Log.e("GameAppModeState", "cancel IM vibrate mGMManager is null!");
      return false;
    } else if (this.gmManager.sysInterface == null) {
      Log.e("GameAppModeState", "cancel IM vibrate mGMManager.mSysInterface is null!");
      return false;
    } else {
      boolean flag;
      try {
        this.gmManager.sysInterface.cancelImVibrate();
        flag = true;
      } catch (Exception e) {
        Log.e("GameAppModeState", "cancel IM vibrate exception = " + e.toString());
        flag = false;
      }
      return flag;
    }
  }

  public void setAutoBrightness(boolean enab) {
    if (enab) {
      this.writeSettings(0, "screen_brightness_mode", 1);
    } else {
      this.writeSettings(0, "screen_brightness_mode", 0);
    }
  }

  void onGamePackageChanged(int changeType, UserHandle user, String... packageNames) {
    if (dataCallback == null) {
      Log.w("GameAppModeState", "onGamePackageChanged mDataCallback is null ");
      return;
    }
    dataCallback.onGamePackageChanged(changeType, user, packageNames);
  }

  /**
   * `apply` writes to disk asynchronously, so the value is visible in memory at once but may not
   * yet be persisted.
   */
  void saveString(String key, String value) {
    SharedPreferences.Editor e = getPreferences().edit();
    e.putString(key, value);
    e.apply();
  }

  /**
   * When already on the loader thread the runnable runs inline and synchronously; from any other
   * thread it is queued on `loaderHandler` and runs later.
   */
  static void postToLoaderThread(Runnable response) {
    Log.d("GameAppModeState", "run onLoader Thread  getThreadId = " +
            loaderThread.getThreadId() + "  - myTid = " + Process.myTid());
    if (loaderThread.getThreadId() == Process.myTid()) {
      Log.d("GameAppModeState", "run onLoader Thread run");
      response.run();
    } else {
      Log.d("GameAppModeState", "run onLoader Thread post");
      loaderHandler.post(response);
    }
  }

  /**
   * Catches `Throwable`, so no failure from `close` reaches the caller.
   */
  static void closeQuietly(Cursor closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Throwable t) {
        Log.e("GameAppModeState", "fail to close", t);
      }
    }
  }

  /**
   * `profileId` is treated as a user serial number. If the lookup throws, the user of the current
   * process is returned instead.
   */
  static UserHandle getUserHandle(Context context, int profileId) {
    try {
      UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
      return um.getUserForSerialNumber(profileId);
    } catch (Exception e) {
      Log.w("GameAppModeState", "getUserHandleFromProfileId exception " + e.toString());
      UserHandle myUserHandle = Process.myUserHandle();
      return myUserHandle;
    }
  }

  /**
   * Holds the single-thread executor for a pending kill. It is replaced on every call to
   * `clearProviderTask`.
   */
  private ScheduledThreadPoolExecutor clearTaskPool = null;
  void clearProviderTask(int state) {
    try {
      Log.d("GameAppModeState", "clear ProviderTask in, isInitInUI = "
          + initInUI + ", targetMode = " + state);
      // Shutting down with `shutdownNow` drops any kill still waiting, so each call first cancels
      // the one before it.
      if (clearTaskPool != null && !clearTaskPool.isShutdown()) {
        clearTaskPool.shutdownNow();
        clearTaskPool = null;
        Log.w("GameAppModeState", "clear ProviderTask, shut down pool now.");
      }

      // Only state 0 schedules a new kill; any other value just cancels. For example, calling with
      // 0 and then with 1 within two seconds leaves no kill pending.
      if (state == 0) {
        if (clearTaskPool == null) {
          BasicThreadFactory.Builder builder = new BasicThreadFactory.Builder();
          builder.namingPattern("KillTask-schedule-pool-%d");
          // Daemon threads keep this pool from holding the JVM open on their own.
          builder.daemon(true);
          BasicThreadFactory factory = builder.build();
          clearTaskPool =
              new ScheduledThreadPoolExecutor(1, factory);
        }
        KillTask killTask = new KillTask();
        clearTaskPool.schedule(killTask,
            2L, TimeUnit.SECONDS);
        Log.w("GameAppModeState", "clear ProviderTask start schedule");
      }
      Log.d("GameAppModeState", "clear ProviderTask out.");
    } catch (Exception e) {
      Log.e("GameAppModeState", "clear ProviderTask error! e = " + e.toString());
    }
  }

  // Kills this process unless the UI side has initialised it.
  class KillTask extends TimerTask {
    /**
     * The task runs on the executor as a plain `Runnable`, even though it extends `TimerTask`.
     */
    @Override
    public void run() {
      Log.d("GameAppModeState", "clear ProviderTask Kill Task in.");
      // `initInUI` is read when the task runs, after the two-second delay. So an
      // `initInApplication` call anywhere in that window is enough to keep the process alive.
      if (!initInUI) {
        int myPid = Process.myPid();
        Log.w("GameAppModeState", "clear ProviderTask kill Task, kill myself mypid = "
            + myPid);
        Process.killProcess(myPid);
      }
    }
  }

}
