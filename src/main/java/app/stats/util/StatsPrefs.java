/*
 * Wraps one private SharedPreferences file named app_stats. Each getter reads with a fixed
 * default, and each setter writes with apply, which updates memory at once and writes to disk
 * later, so a read right after a write in the same process sees the new value.
 */
package app.stats.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics SDK's own preferences: server flags, device id, daily launch date and times in
 * seconds.
 */
public class StatsPrefs
{
  private static SharedPreferences prefs(Context context)
  {
    return context.getSharedPreferences("app_stats", Context.MODE_PRIVATE);
  }

  public static boolean getFlag(Context context, String key, boolean def)
  {
    return prefs(context).getBoolean(key, def);
  }

  public static void setFlag(Context context, String key, boolean value)
  {
    prefs(context).edit().putBoolean(key, value).apply();
  }

  public static void updateLastSdkTime(Context context)
  {
    // Stores whole seconds, truncating; for example 1234567 ms is stored as 1234.
    prefs(context).edit().putLong("last_sdk_time", System.currentTimeMillis() / 1000L).apply();
  }

  public static long getLastSdkTime(Context context)
  {
    // Zero means that no time was ever stored.
    return prefs(context).getLong("last_sdk_time", 0L);
  }

  public static void setImei(Context context, String imei)
  {
    prefs(context).edit().putString("imei", imei).apply();
  }

  public static String getImei(Context context)
  {
    // Answers the empty string, not null, when no id was saved.
    return prefs(context).getString("imei", "");
  }

  public static String getDailyStats(Context context)
  {
    // Empty until setDailyStats stores a day, so it never equals a real day string before the
    // first store.
    return prefs(context).getString("daily_stats", "");
  }

  public static void setDailyStats(Context context, String day)
  {
    prefs(context).edit().putString("daily_stats", day).apply();
  }

  public static void setLastUploadTime(Context context, long seconds)
  {
    prefs(context).edit().putLong("last_upload_time", seconds).apply();
  }

  /** True: the system's user experience setting decides whether anything is uploaded. */
  public static boolean isFollowSysUserExp(Context context)
  {
    // Defaults to true when the flag was never stored.
    return prefs(context).getBoolean("follow_sys_user_exp", true);
  }

  public static boolean isFollowAppUserExp(Context context)
  {
    // Defaults to false, the opposite default of the system flag above.
    return prefs(context).getBoolean("follow_app_user_exp", false);
  }
}
