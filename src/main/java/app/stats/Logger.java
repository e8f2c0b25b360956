package app.stats;

import android.util.Log;

import java.util.IllegalFormatException;

public class Logger
{
  public static boolean enabled = false;

  /**
   * A null message logs nothing. Formatting is applied only when arguments are given, so a bare
   * message containing % is logged unchanged. Every level is written at debug priority; the level
   * number appears only in the fallback text.
   */
  private static void log(int paramInt, Throwable paramThrowable, String paramString, Object... paramArrayOfObject)
  {
    if (paramString == null)
      return;
    String str = paramString;
    if (paramArrayOfObject.length > 0)
    {
      try
      {
        str = String.format(paramString, paramArrayOfObject);
      }
      catch (IllegalFormatException localIllegalFormatException)
      {
        str = "Error formatting log message [level=" + paramInt + "]: " + paramString;
      }
    }
    Log.d("Acme_Statistics", str);
    if (paramThrowable != null)
    {
      if (paramThrowable.getMessage() != null)
        Log.d("Acme_Statistics", paramThrowable.getMessage());
      Log.d("Acme_Statistics", Log.getStackTraceString(paramThrowable));
    }
  }

  public static void error(String paramString, Object... paramArrayOfObject)
  {
    log(6, null, paramString, paramArrayOfObject);
  }

  public static void info(String paramString, Object... paramArrayOfObject)
  {
    log(4, null, paramString, paramArrayOfObject);
  }

  public static void warn(String paramString, Object... paramArrayOfObject)
  {
    log(5, null, paramString, paramArrayOfObject);
  }

  /**
   * Logs only when enabled is set, and never formats its argument.
   */
  public static void debugIfEnabled(String paramString)
  {
    if (enabled)
    {
      if (paramString == null) return;
      Log.d("Acme_Statistics", paramString);
    }
  }

  public static void debug(String paramString, Object... paramArrayOfObject)
  {
    log(3, null, paramString, paramArrayOfObject);
  }

  public static void errorWithCause(String paramString, Throwable paramThrowable, Object... paramArrayOfObject)
  {
    log(6, paramThrowable, paramString, paramArrayOfObject);
  }
}
