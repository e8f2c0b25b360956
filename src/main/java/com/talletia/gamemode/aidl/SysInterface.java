/*
 * Calls a remote service over Binder. asInterface wraps an IBinder, and each proxy method writes
 * the interface token and then its arguments into a pooled Parcel, makes a blocking transact with
 * its fixed code, rethrows any exception the service wrote, reads the result and recycles both
 * parcels. The abstract stub supplies only asInterface and the client proxy.
 */
package com.talletia.gamemode.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the vendor game-mode adapter service. Transaction codes follow the order of the
 * methods below, starting at 1; arguments are written in parameter order, booleans as ints.
 */
public interface SysInterface extends IInterface {
  /**
   * Written first in every request; a standard AIDL service checks it against its own descriptor,
   * so both sides need this exact string.
   */
  String DESCRIPTOR = "com.talletia.gamemode.aidl.SysInterface";
  int getSettingValue(int type, String key, int def) throws RemoteException;
  void setGameSetting(String key, int value, int extra) throws RemoteException;
  void syncSetting(String key, int value) throws RemoteException;
  int getShowOnOtherApp(String pkg) throws RemoteException;
  void setShowOnOtherApp(String pkg, boolean show) throws RemoteException;
  void setGameList(List<String> games) throws RemoteException;
  int readSettings(int type, String key, int def) throws RemoteException;
  boolean writeSettings(int type, int flags, String key, String value) throws RemoteException;
  void cancelImVibrate() throws RemoteException;
  void openFunction(int function) throws RemoteException;
  String getStringSetting(String key) throws RemoteException;
  void setDormant(int timeout) throws RemoteException;
  void startImActivity() throws RemoteException;
  void startSettingsActivity(String action) throws RemoteException;

  /**
   * Abstract, so it implements none of the interface methods itself; it only gives callers
   * asInterface and the proxy class.
   */
  public static abstract class SysInterfaceStub extends Binder implements SysInterface {
    /**
     * Every call blocks on transact until the service replies, because flags 0 make it a two-way
     * call.
     */
    private static class SysInterfaceRemote implements SysInterface {
      /**
       * The service's binder, through which every call goes.
       */
      private IBinder remote;

      SysInterfaceRemote(IBinder binder) {
        this.remote = binder;
      }

      /**
       * Hands back the wrapped binder, so callers can reach the remote object itself.
       */
      public IBinder asBinder() {
        return this.remote;
      }

      public int getSettingValue(int type, String key, int def) throws RemoteException {
        // Both parcels come from the shared pool and go back to it in finally, even when transact
        // or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The token must come before the arguments.
          data.writeInterfaceToken(DESCRIPTOR);
          // The order type, key, def must match the order in which the service reads them.
          data.writeInt(type);
          data.writeString(key);
          data.writeInt(def);
          // Code 1, the first method of the interface.
          this.remote.transact(1, data, reply, 0);
          // Throws here if the service reported an exception, before any result is read.
          reply.readException();
          // Read only after readException, because the reply begins with the exception header.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 2; the only thing it reads from the reply is the exception header.
       */
      public void setGameSetting(String key, int value, int extra) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeInt(value);
          data.writeInt(extra);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 3; writes key then value.
       */
      public void syncSetting(String key, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeInt(value);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 4; the int in the reply is passed through unchanged.
       */
      public int getShowOnOtherApp(String pkg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkg);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 5; the package is written before the flag.
       */
      public void setShowOnOtherApp(String pkg, boolean show) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(pkg);
          data.writeInt(show ? 1 : 0);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 6; writeStringList writes -1 for a null list, and otherwise the size and then each
       * string, so a null list arrives at the service as null.
       */
      public void setGameList(List<String> games) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStringList(games);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 7; it has the same argument layout as getSettingValue but is a separate transaction.
       */
      public int readSettings(int type, String key, int def) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(type);
          data.writeString(key);
          data.writeInt(def);
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 8; the two ints are written before the two strings.
       */
      public boolean writeSettings(int type, int flags, String key, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(type);
          data.writeInt(flags);
          data.writeString(key);
          data.writeString(value);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          // Any non-zero int counts as true; for example 2 gives true and 0 gives false.
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 9; the request holds only the token.
       */
      public void cancelImVibrate() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          this.remote.transact(9, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 10; the single int is the whole argument.
       */
      public void openFunction(int function) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(function);
          this.remote.transact(10, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 11; readString may give null if the service wrote null.
       */
      public String getStringSetting(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 12; the timeout is written as a plain int.
       */
      public void setDormant(int timeout) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(timeout);
          this.remote.transact(12, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 13; the request holds only the token.
       */
      public void startImActivity() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          this.remote.transact(13, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Code 14; the action string is the only argument.
       */
      public void startSettingsActivity(String action) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(action);
          this.remote.transact(14, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    /**
     * Null for a null binder; a binder of this process that attached itself is used directly.
     */
    public static SysInterface asInterface(IBinder binder) {
      // A null binder yields null, not a proxy, so callers must check the result.
      if (binder == null)
        return null;
      // queryLocalInterface finds an object only when the binder lives in this process and
      // attached itself under DESCRIPTOR.
      IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
      // A local object that is not a SysInterface still gets a proxy built around its binder.
      return (iInterface instanceof SysInterface) ? (SysInterface)iInterface : new SysInterfaceRemote(binder);
    }
  }
}
