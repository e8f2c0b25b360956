package app.stats.util;

import android.text.TextUtils;

import app.stats.DeviceInfo;

public class NetworkUtils
{
  public static boolean isBlank(String value)
  {
    // True for null, empty or whitespace only.
    return TextUtils.isEmpty(value) || value.trim().isEmpty();
  }

  /**
   * Waits up to 3 seconds for the SDK's init, then tells whether it is done.
   */
  public static boolean waitForInit()
  {
    // 30 polls of 100 ms each. An interrupt ends the wait early and the flag is returned as it
    // stands.
    for (int i = 0; (i < 30) && !DeviceInfo.globalReady; i++)
    {
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException e)
      {
        break;
      }
    }
    return DeviceInfo.globalReady;
  }
}
