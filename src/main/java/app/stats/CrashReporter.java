/*
 * Installs a process-wide uncaught-exception handler. When the exception switch in DeviceInfo is
 * on, the handler stores a one-line crash summary, then passes the exception to the handler that
 * was the default when this class loaded. The singleton's setEnabled switches between the two
 * handlers. formatStack builds the frame text that the summary embeds.
 */
package app.stats;

import app.statistics.db.dao.ExceptionDao;
import analytics.device.DeviceUtils;
import analytics.event.PageRecord;

public class CrashReporter
{
  private static CrashReporter instance = new CrashReporter();
  /**
   * Captured once, when the class loads, so setEnabled(false) restores that handler rather than
   * one installed later.
   */
  private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

  private CrashReporter()
  {
  }

  public static CrashReporter getInstance()
  {
    return instance;
  }

  public void setEnabled(boolean enabled)
  {
    if (enabled)
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    else
      Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
  }

  /**
   * Each frame is prefixed by a single space, so two frames give " frameA frameB" and an empty
   * trace gives an empty buffer.
   */
  public StringBuffer formatStack(Throwable throwable)
  {
    StringBuffer stack = new StringBuffer();
    StackTraceElement[] frames = throwable.getStackTrace();
    for (StackTraceElement frame : frames)
    {
      stack.append(" ");
      stack.append(frame);
    }
    return stack;
  }

  private class CrashHandler
          implements Thread.UncaughtExceptionHandler
  {
    private CrashHandler()
    {
    }

    public void uncaughtException(Thread thread, Throwable throwable)
    {
      if (DeviceInfo.Switches.exceptionEnabled)
      {
        StackTraceElement top = throwable.getStackTrace()[0];
        StringBuffer stack = formatStack(throwable);
        // Produces text such as "[java.lang.IllegalStateException: x]:Foo.java[42](run) { frameA
        // frameB}", which is stored as the record's page name with the current session seconds.
        String text = String.format("[%s]:%s[%s](%s) {%s}", throwable.toString(), top.getFileName(), top.getLineNumber(), top.getMethodName(), stack);
        ExceptionDao exceptionDao = new ExceptionDao();
        PageRecord record = new PageRecord();
        record.setTimestamp(DeviceUtils.getSessionSeconds());
        record.setPageName(text);
        exceptionDao.insertException(record);
      }
      // Runs whether or not the crash was recorded, so the previous default handling still happens
      // after storage.
      CrashReporter.defaultHandler.uncaughtException(thread, throwable);
    }
  }
}
