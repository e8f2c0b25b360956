/*
 * Initializes the statistics SDK for a process, with DeviceInfo's static fields as the state every
 * step shares. init stores a device id, which is passed in, read from telephony, or fetched
 * through a reflective helper callback. initGlobal then reads manifest meta-data and device and
 * version details, and saves the device row. On the first successful init of the process it also
 * inserts a daily launch record and may request server config. That request is skipped when the
 * last successful config is under a day old or the device is roaming. A 200 response updates and
 * persists the switches and deletes pending records the new switches forbid.
 */
package app.stats;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.statistics.db.DatabaseManager;
import app.statistics.db.dao.DailyDao;
import app.statistics.db.dao.DeviceDao;
import app.statistics.db.dao.EventsDao;
import analytics.device.DeviceUtils;
import analytics.event.EventLogger;
import analytics.event.SessionRecord;
import app.stats.util.HttpUploader;
import app.stats.util.NetworkUtils;
import app.stats.util.RemoteProxy;
import app.stats.util.StatsPrefs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsSdk
{
  public static final Byte[] LOCK = new Byte[0];
  /**
   * Replaced by a fresh latch on each initImei call; the helper callback counts it down once the
   * device id arrives.
   */
  public CountDownLatch imeiLatch = new CountDownLatch(1);

  /**
   * Opens the database layer and marks the SDK as created; device data is read only later, in
   * init.
   */
  public StatsSdk(Context context)
  {
    DatabaseManager.initialize(context);
    DeviceInfo.sdkCreated = true;
  }

  // Fetches the server-side switches and clears local data that must not be sent
  private void requestConfig(Context context, SdkInitCallback callback)
  {
    try
    {
      Logger.info(" initSDKSendConfig starting...");
      String json = null;
      // Polls for the remote service for up to about 1.5 seconds before building the request.
      waitForService(context);
      DailyDao dailyDao = new DailyDao();
      String launchJson = dailyDao.getLaunchJson(context);
      Logger.debugIfEnabled("initSDKSendConfig json=" + launchJson);
      // A stored launch JSON is sent as-is; a fresh payload is built from DeviceInfo only when
      // none is stored.
      if (TextUtils.isEmpty(launchJson))
      {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("did", DeviceInfo.deviceId);
        jsonObject.put("model", DeviceInfo.model);
        jsonObject.put("sdkVersion", "5.2.1");
        jsonObject.put("appid", DeviceInfo.appId);
        jsonObject.put("market", DeviceInfo.market);
        jsonObject.put("appVersion", DeviceInfo.appVersionCode);
        jsonObject.put("appVerName", DeviceInfo.appVersionName);
        String wifi = DeviceUtils.getWifiBssid(context);
        jsonObject.put("wifi", wifi);
        json = jsonObject.toString();
      }else{
          json = launchJson;
      }
      // The returned record carries the HTTP status in its count and the response body in its
      // label.
      SessionRecord response = new HttpUploader(context).postJsonAuto(context, json);
      if (response != null)
      {
        Logger.info(" initSDKSendConfig responseCode:" + response.getCount());
        // Any other status or a null response leaves the last-config time unchanged and does not
        // call the callback.
        if (response.getCount() == 200)
        {
          applyConfig(context, response.getLabel());
          boolean noSend = StatsPrefs.getFlag(context, "ns", false);
          Logger.debug("initSDKSendConfig no_send_flag=" + noSend);
          StatsPrefs.updateLastSdkTime(context);
          // Pending daily records are cleared after each successful exchange, whatever the
          // switches say.
          dailyDao.deleteRecords();
          // The "ns" flag overrides the individual switches: when it is set, queued events are
          // dropped even if "ev" is true.
          if ((noSend) || (!DeviceInfo.Switches.eventEnabled))
            new EventsDao().deleteEvents(null);
          if ((noSend) || (!DeviceInfo.Switches.launchEnabled))
            new DailyDao().deleteRecords();
          if (callback != null)
            callback.onComplete();
        }
      }
    }
    catch (Exception e)
    {
      // Network, JSON and database failures all end here, so callers never see an exception from a
      // config request.
      Logger.errorWithCause("error initSDKSendConfig.", e);
    }
    finally
    {
      // Runs on success and failure alike, reporting the switches currently in effect.
      Logger.error(" sdkConfig: ev=" + DeviceInfo.Switches.eventEnabled + " pv=" + DeviceInfo.Switches.pageEnabled + " ex=" + DeviceInfo.Switches.exceptionEnabled + " la=" + DeviceInfo.Switches.launchEnabled);
    }
  }

  /**
   * Copies build and locale properties into DeviceInfo; a failure partway through is only logged
   * and leaves the remaining fields at their previous values.
   */
  @TargetApi(4)
  private void collectDeviceInfo(Context context)
  {
    try
    {
      DeviceInfo.model = Build.MODEL;
      DeviceInfo.miFavorVersion = DeviceUtils.getMiFavorVersion();
      DeviceInfo.productName = DeviceUtils.getProductName();
      DeviceInfo.buildVersion = DeviceUtils.getBuildVersion();
      DeviceInfo.osVersion = Build.VERSION.RELEASE;
      DeviceInfo.displayVersion = Build.DISPLAY;
      DeviceInfo.manufacturer = Build.MANUFACTURER;
      DeviceInfo.brand = Build.BRAND;
      DeviceInfo.language = Locale.getDefault().getLanguage();
      DeviceInfo.screenResolution = DeviceUtils.getScreenResolution(context);
    }
    catch (Exception e)
    {
      Logger.info(e.toString());
    }
  }

  // Reads app id, market and description from the manifest meta-data
  private void readAppMetaData(Context context)
  {
    String market = null;
    String description = null;
    try
    {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if ((appInfo != null) && (appInfo.metaData != null))
      {
        Bundle metaData = appInfo.metaData;
        // An app id that is already set, for example one passed to init, takes precedence over the
        // manifest value.
        if (TextUtils.isEmpty(DeviceInfo.appId))
        {
          String appId = null;
          if (metaData.containsKey("zte_appuid"))
          {
            try
            {
              appId = (String) metaData.get("zte_appuid");
            }
            catch (Exception e)
            {
              // A numeric meta-data value makes the cast fail, so it is read as an int and turned
              // into text.
              appId = String.valueOf(metaData.getInt("zte_appuid"));
            }
          }
          // A missing or empty id is only logged; initGlobal then stops on the blank appId.
          if ((appId == null) || (appId.equals("")))
            Logger.error("No AcmeStatistics appid specified. ");
          else
            DeviceInfo.appId = appId;
        }
        if (metaData.containsKey("marketinfo"))
          market = metaData.getString("marketinfo");
        if (metaData.containsKey("appDescription"))
          description = metaData.getString("appDescription");
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    // Without a non-empty marketinfo entry, or when the package lookup fails, the market is
    // reported as "preload"; the description may stay null.
    if ((market == null) || (market.equals("")))
      market = "preload";
    DeviceInfo.market = market;
    DeviceInfo.appDescription = description;
  }

  /**
   * Stores versionName and versionCode as text; if the lookup fails, both keep their previous
   * values.
   */
  private void readVersionInfo(Context context)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      DeviceInfo.appVersionName = packageInfo.versionName;
      DeviceInfo.appVersionCode = Integer.toString(packageInfo.versionCode);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Logger.info(e.toString());
    }
  }

  /**
   * Resolves the device id from TelephonyManager first and then from the reflective helper, and
   * stores an empty string when neither produces one.
   */
  @SuppressLint({"MissingPermission"})
  private void initImei(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String imei;
    try
    {
      // API levels above 28 use getImei and older ones use getDeviceId; a SecurityException or any
      // other failure yields an empty id.
      if (Build.VERSION.SDK_INT > 28)
        imei = telephonyManager.getImei();
      else
        imei = telephonyManager.getDeviceId();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      imei = "";
    }
    this.imeiLatch = new CountDownLatch(1);
    if (!TextUtils.isEmpty(imei))
    {
      Logger.info("initImeiSelf from app or sdk");
      StatsPrefs.setImei(context, imei);
    }
    else
    {
      // Fall back to the system JNI helper and wait briefly for its callback
      try
      {
        Class jniClass = context.getClassLoader().loadClass("com.talletia.statisticsjni.ZTEStatisticsJni");
        Class callbackClass = Class.forName("com.talletia.statisticsjni.JniCallback");
        InvocationHandler handler = new ImeiCallbackHandler(context, this.imeiLatch);
        Object callback = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[] { callbackClass }, handler);
        Method method = jniClass.getDeclaredMethod("getImeiExternal", new Class[] { Context.class, callbackClass });
        method.invoke(jniClass, new Object[] { context, callback });
        // Waits at most 3 seconds; if the callback has not fired by then, init continues with
        // whatever StatsPrefs holds.
        this.imeiLatch.await(3L, TimeUnit.SECONDS);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (TextUtils.isEmpty(StatsPrefs.getImei(context)))
      StatsPrefs.setImei(context, "");
  }

  private boolean initGlobal(Context context)
  {
    RemoteProxy.getInstance(context);
    // Base time is taken in GMT so it does not depend on the device time zone, and is kept in
    // seconds; GregorianCalendar months are zero-based.
    GregorianCalendar baseTime = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
    baseTime.setTimeZone(new SimpleTimeZone(0, "GMT"));
    DeviceInfo.baseTimeSeconds = (baseTime.getTimeInMillis() / 1000L);
    readAppMetaData(context);
    Logger.debug("appid=" + DeviceInfo.appId);
    // Returns false before any device data is collected when neither init nor the manifest
    // supplied an app id.
    if (NetworkUtils.isBlank(DeviceInfo.appId))
      return false;
    collectDeviceInfo(context);
    readVersionInfo(context);
    CrashReporter.getInstance().setEnabled(false);
    new DeviceDao().saveDevice();
    // The daily launch record and config request happen only on the first init of the process.
    if (!DeviceInfo.globalReady)
    {
      new DailyDao().insertDaily(context);
      maybeRequestConfig(context, null);
    }
    DeviceInfo.globalReady = true;
    return true;
  }

  /**
   * Synchronized so concurrent callers cannot interleave the device-id and DeviceInfo writes.
   * Returns false when uploads are not permitted or no app id is found. An explicit imei skips the
   * telephony lookup and the wait of up to 3 seconds.
   */
  public synchronized boolean init(Context context, String imei, String appId)
  {
    if (!DeviceUtils.canUpload(context))
      return false;
    Logger.info("GlobalInfo.init begin = " + DeviceInfo.globalReady);
    if ((imei != null) && (!TextUtils.isEmpty(imei)))
      StatsPrefs.setImei(context, imei);
    else
      initImei(context);
    // deviceId is always read back from StatsPrefs, whichever path stored it.
    DeviceInfo.deviceId = StatsPrefs.getImei(context);
    if (!TextUtils.isEmpty(appId))
      DeviceInfo.appId = appId;
    return initGlobal(context);
  }

  private void maybeRequestConfig(Context context, SdkInitCallback callback)
  {
    // Example: a last success 3600 s ago gives 3600 < 86400, so the request is skipped and the
    // callback runs at once. After 90000 s the request goes ahead unless the device is roaming.
    long elapsedSeconds = System.currentTimeMillis() / 1000L - StatsPrefs.getLastSdkTime(context);
    if ((elapsedSeconds < 86400L) || (DeviceUtils.isRoaming(context)))
    {
      if (callback != null)
        callback.onComplete();
      return;
    }
    requestConfig(context, callback);
  }

  /**
   * Expects boolean keys ev, pv, ex and la. If one is missing or not convertible, getBoolean
   * throws JSONException. The switches already assigned then stay changed in memory, and nothing
   * is persisted. "ns" is optional and defaults to false.
   */
  private void applyConfig(Context context, String json)
    throws JSONException
  {
    JSONObject config = new JSONObject(json);
    DeviceInfo.Switches.eventEnabled = config.getBoolean("ev");
    DeviceInfo.Switches.pageEnabled = config.getBoolean("pv");
    DeviceInfo.Switches.exceptionEnabled = config.getBoolean("ex");
    DeviceInfo.Switches.launchEnabled = config.getBoolean("la");
    StatsPrefs.setFlag(context, "ev", DeviceInfo.Switches.eventEnabled);
    StatsPrefs.setFlag(context, "ex", DeviceInfo.Switches.exceptionEnabled);
    StatsPrefs.setFlag(context, "la", DeviceInfo.Switches.launchEnabled);
    StatsPrefs.setFlag(context, "pv", DeviceInfo.Switches.pageEnabled);
    StatsPrefs.setFlag(context, "ns", config.optBoolean("ns"));
  }

  public EventLogger createEventLogger(Context context)
  {
    // Makes sure the RemoteProxy singleton exists before a logger is created for this context.
    RemoteProxy.getInstance(context);
    return new EventLogger(context);
  }

  public void waitForService(Context context)
  {
    // At most three 500 ms sleeps, stopping as soon as a service is present; an interrupt is
    // logged and the loop continues.
    for (int i = 0; (i < 3) && (RemoteProxy.getInstance(context).getService() == null); i++)
    {
      try
      {
        Thread.sleep(500L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Called after a config request completes with status 200, or immediately when the request is
   * skipped.
   */
  public interface SdkInitCallback
  {
    void onComplete();
  }

  /**
   * Backs a dynamic proxy of the helper's callback interface. Only an onCallback call with at
   * least one argument stores the id and releases the latch; every other call returns null.
   */
  private class ImeiCallbackHandler
          implements InvocationHandler
  {
    private Context context;
    private CountDownLatch latch;

    public ImeiCallbackHandler(Context context, CountDownLatch latch)
    {
      this.context = context;
      this.latch = latch;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
    {
      if ((method.getName().equals("onCallback")) && (args.length > 0))
      {
        String imei = (String)args[0];
        Logger.info("initImeiSelf from  fota");
        StatsPrefs.setImei(this.context, imei);
        this.latch.countDown();
        return imei;
      }
      return null;
    }
  }
}
