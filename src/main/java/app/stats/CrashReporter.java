package app.stats;

import app.statistics.db.dao.ExceptionDao;
import analytics.device.DeviceUtils;
import analytics.event.PageRecord;

public class CrashReporter
{
  private static CrashReporter instance = new CrashReporter();
  private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

  private CrashReporter()
  {
  }

  public static CrashReporter getInstance()
  {
    return instance;
  }

  public void setEnabled(boolean paramBoolean)
  {
    if (paramBoolean)
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    else
      Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
  }

  /**
   * Joins every stack frame onto one line, each preceded by a space.
   */
  public StringBuffer formatStack(Throwable paramThrowable)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    StackTraceElement[] arrayOfStackTraceElement = paramThrowable.getStackTrace();
    int i = arrayOfStackTraceElement.length;
    for (int j = 0; j < i; j++)
    {
      localStringBuffer.append(" ");
      localStringBuffer.append(arrayOfStackTraceElement[j]);
    }
    return localStringBuffer;
  }

  private class CrashHandler
          implements Thread.UncaughtExceptionHandler
  {
    private CrashHandler()
    {
    }

    public void uncaughtException(Thread paramThread, Throwable paramThrowable)
    {
      // Recording depends on the server switch; the crash is always passed on to the handler that
      // was installed before this class loaded.
      if (DeviceInfo.Switches.exceptionEnabled)
      {
        // The top frame gives the file, line and method of the throw; a throwable with an empty
        // stack trace would fail at index 0.
        StackTraceElement localStackTraceElement = paramThrowable.getStackTrace()[0];
        StringBuffer localStringBuffer = formatStack(paramThrowable);
        String str = String.format("[%s]:%s[%s](%s) {%s}", new Object[] { paramThrowable.toString(), localStackTraceElement.getFileName(), Integer.valueOf(localStackTraceElement.getLineNumber()), localStackTraceElement.getMethodName(), localStringBuffer });
        ExceptionDao localExceptionDao = new ExceptionDao();
        PageRecord localPageRecord = new PageRecord();
        localPageRecord.setTimestamp(DeviceUtils.getSessionSeconds());
        localPageRecord.setPageName(str);
        localExceptionDao.insertException(localPageRecord);
      }
      CrashReporter.defaultHandler.uncaughtException(paramThread, paramThrowable);
    }
  }
}
