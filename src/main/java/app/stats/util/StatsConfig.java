package app.stats.util;

public class StatsConfig
{
  /** Row cap of the events table; the exceptions table takes a hundredth of it. */
  public static int maxRecords = 10000;

  public enum EventType
  {
    /**
     * These strings are what the server receives. Renaming a constant is harmless, changing a
     * string is not.
     */
    LAUNCH("launch"), DEVICE("device"), PAGEVIEW("pageview"), EVENT("event"), EXCEPTION("exception");

    private final String value;

    EventType(String value)
    {
      this.value = value;
    }

    /** The type code sent to the server. */
    public String getValue()
    {
      return value;
    }
  }

  public enum ResultCode
  {
    EMP, OK, ERR
  }
}
