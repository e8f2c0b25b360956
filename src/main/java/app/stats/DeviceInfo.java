package app.stats;

/**
 * Device and app values that init collects and the payloads, DAOs and upload tasks read.
 */
public class DeviceInfo
{
  /** Rooted devices do not upload. */
  public static final boolean ALLOW_ROOT = false;

  public static String deviceId;
  public static String model;
  public static String appId;
  public static String market;
  public static String appVersionCode;
  public static String appVersionName;
  public static String miFavorVersion;
  public static String productName;
  public static String buildVersion;
  public static String displayVersion;
  public static String osVersion;
  public static String manufacturer;
  public static String brand;
  public static String language;
  public static String screenResolution;
  public static String appDescription;
  public static long baseTimeSeconds;
  /**
   * Volatile because NetworkUtils.waitForInit polls it from another thread without a lock.
   */
  public static volatile boolean globalReady;
  public static boolean sdkCreated;

  /**
   * Upload switches; the statistics server can turn each kind off.
   */
  public static class Switches
  {
    /**
     * Volatile so that upload threads see a change without a lock. Every kind starts enabled.
     */
    public static volatile boolean eventEnabled = true;
    public static volatile boolean pageEnabled = true;
    public static volatile boolean exceptionEnabled = true;
    public static volatile boolean launchEnabled = true;
  }
}
