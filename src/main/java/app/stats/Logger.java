/*
 * Writes SDK diagnostics to the Android log under one tag, calling String.format only when
 * arguments are passed. Every public method except debugIfEnabled funnels into log. debugIfEnabled
 * writes the raw message, and only while the static enabled flag is true.
 */
package app.stats;

import android.util.Log;

import java.util.IllegalFormatException;

public class Logger
{
  public static boolean enabled = false;

  private static void log(int level, Throwable throwable, String message, Object... args)
  {
    // A null message produces no output at all, even when a throwable is attached.
    if (message == null)
      return;
    String text = message;
    // With no arguments the message is logged verbatim, so a stray '%' cannot cause a format
    // error.
    if (args.length > 0)
    {
      try
      {
        text = String.format(message, args);
      }
      catch (IllegalFormatException e)
      {
        // A bad pattern or a mismatched argument falls back to the raw message, prefixed with the
        // level number.
        text = "Error formatting log message [level=" + level + "]: " + message;
      }
    }
    Log.d("Acme_Statistics", text);
    // The throwable's message is logged on its own line only when it is non-null, followed by the
    // full stack trace.
    if (throwable != null)
    {
      if (throwable.getMessage() != null)
        Log.d("Acme_Statistics", throwable.getMessage());
      Log.d("Acme_Statistics", Log.getStackTraceString(throwable));
    }
  }

  public static void error(String message, Object... args)
  {
    log(Log.ERROR, null, message, args);
  }

  public static void info(String message, Object... args)
  {
    log(Log.INFO, null, message, args);
  }

  public static void warn(String message, Object... args)
  {
    log(Log.WARN, null, message, args);
  }

  public static void debugIfEnabled(String message)
  {
    if (enabled)
    {
      if (message == null) return;
      Log.d("Acme_Statistics", message);
    }
  }

  public static void debug(String message, Object... args)
  {
    log(Log.DEBUG, null, message, args);
  }

  public static void errorWithCause(String message, Throwable throwable, Object... args)
  {
    log(Log.ERROR, throwable, message, args);
  }
}
