/*
 * Binds the service named by ACTION inside PACKAGE when the singleton is first built, and
 * publishes its interface through a volatile field that the connection callbacks set and clear, so
 * getService may answer null at any time.
 */
package app.stats.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.stats.Logger;
import net.rallaro.binder.NetProxyInterface;

/**
 * Binds the vendor network proxy service once per process and hands out its interface, null until
 * it is connected.
 */
public class RemoteProxy
{
  public static final String ACTION = "com.talletia.zms.INetProxy";
  public static final String PACKAGE = "com.talletia.zms";
  private static RemoteProxy instance;
  private volatile NetProxyInterface service;

  private final ServiceConnection connection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      service = NetProxyInterface.NetProxyStub.asInterface(binder);
    }

    public void onServiceDisconnected(ComponentName name)
    {
      // After a disconnect, getService answers null until the system reconnects and
      // onServiceConnected runs again.
      service = null;
    }
  };

  private RemoteProxy(Context context)
  {
    try
    {
      Intent intent = new Intent(ACTION).setPackage(PACKAGE);
      // The application context ties the binding to the process rather than to the caller;
      // BIND_AUTO_CREATE starts the service if it is not running.
      context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    catch (Exception e)
    {
      Logger.error("bind net proxy error: " + e);
    }
  }

  /**
   * Synchronized so that two first callers do not both bind; if binding throws, the instance is
   * still kept, and no later call binds again.
   */
  public static synchronized RemoteProxy getInstance(Context context)
  {
    if (instance == null)
      instance = new RemoteProxy(context);
    return instance;
  }

  public NetProxyInterface getService()
  {
    return service;
  }
}
