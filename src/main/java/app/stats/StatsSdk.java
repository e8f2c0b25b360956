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

/**
 * Entry point of the statistics SDK. The constructor initializes the database manager and sets the
 * sdkCreated flag; init must then succeed before any upload configuration is fetched.
 */
public class StatsSdk
{
  public static final Byte[] LOCK = new Byte[0];
  public CountDownLatch imeiLatch = new CountDownLatch(1);

  public StatsSdk(Context paramContext)
  {
    DatabaseManager.initialize(paramContext);
    DeviceInfo.sdkCreated = true;
  }

  // Fetches the server-side switches and clears local data that must not be sent
  private void requestConfig(Context paramContext, SdkInitCallback paramSdkInitCallback)
  {
    try
    {
      Logger.info(" initSDKSendConfig starting...");
      String str1 = null;
      waitForIdentity(paramContext);
      DailyDao localDailyDao = new DailyDao();
      String str2 = localDailyDao.getLaunchJson(paramContext);
      Logger.debugIfEnabled("initSDKSendConfig json=" + str2);
      // Empty launch data is replaced by a freshly built device description; otherwise the stored
      // launch JSON is sent as is.
      if (TextUtils.isEmpty(str2))
      {
        JSONObject localJSONObject = new JSONObject();
        localJSONObject.put("did", DeviceInfo.deviceId);
        localJSONObject.put("model", DeviceInfo.model);
        localJSONObject.put("sdkVersion", "5.2.1");
        localJSONObject.put("appid", DeviceInfo.appId);
        localJSONObject.put("market", DeviceInfo.market);
        localJSONObject.put("appVersion", DeviceInfo.appVersionCode);
        localJSONObject.put("appVerName", DeviceInfo.appVersionName);
        String str3 = DeviceUtils.getWifiBssid(paramContext);
        localJSONObject.put("wifi", str3);
        str1 = localJSONObject.toString();
      }else{
          str1 = str2;
      }
      SessionRecord localSessionRecord = new HttpUploader(paramContext).postJsonAuto(paramContext, str1);
      if (localSessionRecord != null)
      {
        Logger.info(" initSDKSendConfig responseCode:" + localSessionRecord.getCount());
        // Only a 200 result applies switches and clears stored data; any other code or null
        // response leaves everything untouched and the callback is not run.
        if (localSessionRecord.getCount() == 200)
        {
          applyConfig(paramContext, localSessionRecord.getLabel());
          boolean bool = StatsPrefs.getFlag(paramContext, "ns", false);
          Logger.debug("initSDKSendConfig no_send_flag=" + bool, new Object[0]);
          StatsPrefs.updateLastSdkTime(paramContext);
          // Launch records are cleared once they have been accepted by the server.
          localDailyDao.deleteRecords();
          // The no-send flag or a disabled switch deletes the pending data of that kind so it is
          // never uploaded later.
          if ((bool) || (!DeviceInfo.Switches.eventEnabled))
            new EventsDao().deleteEvents((String) null);
          if ((bool) || (!DeviceInfo.Switches.launchEnabled))
            new DailyDao().deleteRecords();
          if (paramSdkInitCallback != null)
            paramSdkInitCallback.onComplete();
        }
      }
    }
    catch (Exception localException)
    {
      Logger.errorWithCause("error initSDKSendConfig.", localException, new Object[0]);
    }
    finally
    {
      // Runs even on failure, logging the switch values currently in effect.
      Logger.error(" sdkConfig: ev=" + DeviceInfo.Switches.eventEnabled + " pv=" + DeviceInfo.Switches.pageEnabled + " ex=" + DeviceInfo.Switches.exceptionEnabled + " la=" + DeviceInfo.Switches.launchEnabled);
    }
  }

  @TargetApi(4)
  private void collectDeviceInfo(Context paramContext)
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
      DeviceInfo.screenResolution = DeviceUtils.getScreenResolution(paramContext);
      return;
    }
    catch (Exception localException)
    {
      Logger.info(localException.toString());
    }
  }

  // Reads app id, market and description from the manifest meta-data
  private void readAppMetaData(Context paramContext)
  {
    String str2 = null;
    String str1 = null;
    try
    {
      ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128);
      if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null))
      {
        Bundle localBundle = localApplicationInfo.metaData;
        if (TextUtils.isEmpty(DeviceInfo.appId))
        {
          String str3 = null;
          if (localBundle.containsKey("zte_appuid"))
          {
            try
            {
              str3 = (String) localBundle.get("zte_appuid");
            }
            catch (Exception localException)
            {
              // A numeric meta-data value makes the cast fail, so it is read as an int and turned
              // into text.
              str3 = String.valueOf(localBundle.getInt("zte_appuid"));
            }
          }
          if ((str3 == null) || (str3.equals("")))
            Logger.error("No AcmeStatistics appid specified. ");
          else
            DeviceInfo.appId = str3;
        }
        if (localBundle.containsKey("marketinfo"))
          str2 = localBundle.getString("marketinfo");
        if (localBundle.containsKey("appDescription"))
          str1 = localBundle.getString("appDescription");
      }
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    // A missing or empty market defaults to "preload".
    if ((str2 == null) || (str2.equals("")))
      str2 = "preload";
    DeviceInfo.market = str2;
    DeviceInfo.appDescription = str1;
  }

  private void readVersionInfo(Context paramContext)
  {
    try
    {
      PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0);
      DeviceInfo.appVersionName = localPackageInfo.versionName;
      DeviceInfo.appVersionCode = Integer.toString(localPackageInfo.versionCode);
      return;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      Logger.info(localNameNotFoundException.toString());
    }
  }

  @SuppressLint({"MissingPermission"})
  private void initImei(Context paramContext)
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    String str;
    try
    {
      // getImei is used above API 28 and getDeviceId below it; any exception, including a missing
      // permission, leaves the id empty.
      if (Build.VERSION.SDK_INT > 28)
        str = localTelephonyManager.getImei();
      else
        str = localTelephonyManager.getDeviceId();
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
      str = "";
    }
    // A new latch per call, so a countdown left over from an earlier attempt cannot end this wait
    // early.
    this.imeiLatch = new CountDownLatch(1);
    if (!TextUtils.isEmpty(str))
    {
      Logger.info("initImeiSelf from app or sdk");
      StatsPrefs.setImei(paramContext, str);
    }
    else
    {
      // Fall back to the system JNI helper and wait briefly for its callback
      try
      {
        Class localClass1 = paramContext.getClassLoader().loadClass("com.talletia.statisticsjni.ZTEStatisticsJni");
        Class localClass2 = Class.forName("com.talletia.statisticsjni.JniCallback");
        InvocationHandler localInvocationHandler = new ImeiCallbackHandler(paramContext, this.imeiLatch);
        Object localObject = Proxy.newProxyInstance(localClass2.getClassLoader(), new Class[] { localClass2 }, localInvocationHandler);
        Method localMethod = localClass1.getDeclaredMethod("getImeiExternal", new Class[] { Context.class, localClass2 });
        localMethod.invoke(localClass1, new Object[] { paramContext, localObject });
        // Waits at most 3 seconds for onCallback; on timeout init continues with whatever id is
        // stored.
        this.imeiLatch.await(3L, TimeUnit.SECONDS);
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
    }
    // An empty stored id is written back as "" so later reads see a defined value.
    if (TextUtils.isEmpty(StatsPrefs.getImei(paramContext)))
      StatsPrefs.setImei(paramContext, "");
  }

  private boolean initGlobal(Context paramContext)
  {
    RemoteProxy.getInstance(paramContext);
    // GregorianCalendar months are zero-based, so 1 is February; the base is midnight GMT on that
    // date, stored in seconds.
    GregorianCalendar localGregorianCalendar = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
    localGregorianCalendar.setTimeZone(new SimpleTimeZone(0, "GMT"));
    DeviceInfo.baseTimeSeconds = (localGregorianCalendar.getTimeInMillis() / 1000L);
    readAppMetaData(paramContext);
    Logger.debug("appid=" + DeviceInfo.appId, new Object[0]);
    // Without an app id nothing further is collected and init reports false; globalReady stays
    // unset.
    if (NetworkUtils.isBlank(DeviceInfo.appId))
      return false;
    collectDeviceInfo(paramContext);
    readVersionInfo(paramContext);
    // Passing false installs the handler captured when CrashReporter was loaded, so crash
    // recording is not active after init.
    CrashReporter.getInstance().setEnabled(false);
    new DeviceDao().saveDevice();
    // The daily launch record and config request happen only on the first init of the process.
    if (!DeviceInfo.globalReady)
    {
      new DailyDao().insertDaily(paramContext);
      maybeRequestConfig(paramContext, null);
    }
    DeviceInfo.globalReady = true;
    return true;
  }

  public synchronized boolean init(Context paramContext, String paramString1, String paramString2)
  {
    if (!DeviceUtils.canUpload(paramContext))
      return false;
    Logger.info("GlobalInfo.init begin = " + DeviceInfo.globalReady);
    if ((paramString1 != null) && (!TextUtils.isEmpty(paramString1)))
      StatsPrefs.setImei(paramContext, paramString1);
    else
      initImei(paramContext);
    DeviceInfo.deviceId = StatsPrefs.getImei(paramContext);
    if (!TextUtils.isEmpty(paramString2))
      DeviceInfo.appId = paramString2;
    return initGlobal(paramContext);
  }

  private void maybeRequestConfig(Context paramContext, SdkInitCallback paramSdkInitCallback)
  {
    // Seconds since the last successful config request, e.g. 90000 - 0 = 90000 >= 86400 means a
    // fetch is due; within one day, or while roaming, the callback is completed without a network
    // call.
    long l = System.currentTimeMillis() / 1000L - StatsPrefs.getLastSdkTime(paramContext);
    if ((l < 86400L) || (DeviceUtils.isRoaming(paramContext)))
    {
      if (paramSdkInitCallback != null)
        paramSdkInitCallback.onComplete();
      return;
    }
    requestConfig(paramContext, paramSdkInitCallback);
  }

  private void applyConfig(Context paramContext, String paramString)
    throws JSONException
  {
    JSONObject localJSONObject = new JSONObject(paramString);
    // getBoolean throws when any of ev, pv, ex or la is missing, which aborts requestConfig before
    // the timestamp is updated; ns is optional and defaults to false.
    DeviceInfo.Switches.eventEnabled = localJSONObject.getBoolean("ev");
    DeviceInfo.Switches.pageEnabled = localJSONObject.getBoolean("pv");
    DeviceInfo.Switches.exceptionEnabled = localJSONObject.getBoolean("ex");
    DeviceInfo.Switches.launchEnabled = localJSONObject.getBoolean("la");
    StatsPrefs.setFlag(paramContext, "ev", DeviceInfo.Switches.eventEnabled);
    StatsPrefs.setFlag(paramContext, "ex", DeviceInfo.Switches.exceptionEnabled);
    StatsPrefs.setFlag(paramContext, "la", DeviceInfo.Switches.launchEnabled);
    StatsPrefs.setFlag(paramContext, "pv", DeviceInfo.Switches.pageEnabled);
    StatsPrefs.setFlag(paramContext, "ns", localJSONObject.optBoolean("ns"));
  }

  public EventLogger createTransport(Context paramContext)
  {
    RemoteProxy.getInstance(paramContext);
    return new EventLogger(paramContext);
  }

  public void waitForIdentity(Context paramContext)
  {
    // Up to 3 tries of 500 ms each, about 1.5 seconds at most; an interrupt only skips the rest of
    // that sleep.
    for (int i = 0; (i < 3) && (RemoteProxy.getInstance(paramContext).getService() == null); i++)
    {
      try
      {
        Thread.sleep(500L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
    }
  }

  public static abstract interface SdkInitCallback
  {
    public abstract void onComplete();
  }

  private class ImeiCallbackHandler
          implements InvocationHandler
  {
    private Context context;
    private CountDownLatch latch;

    public ImeiCallbackHandler(Context paramContext, CountDownLatch paramCountDownLatch)
    {
      this.context = paramContext;
      this.latch = paramCountDownLatch;
    }

    public Object invoke(Object paramObject, Method paramMethod, Object[] paramArrayOfObject)
    {
      // Only onCallback with at least one argument supplies the id; other proxy methods return
      // null.
      if ((paramMethod.getName().equals("onCallback")) && (paramArrayOfObject.length > 0))
      {
        String str = (String)paramArrayOfObject[0];
        Logger.info("initImeiSelf from  fota");
        StatsPrefs.setImei(this.context, str);
        this.latch.countDown();
        return str;
      }
      return null;
    }
  }
}
