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
  String DESCRIPTOR = "com.talletia.gamemode.aidl.SysInterface";
  int getSettingValue(int type, String key, int def) throws RemoteException;
  void setGameSetting(String key, int value, int extra) throws RemoteException;
  void syncSetting(String key, int value) throws RemoteException;
  int getShowOnOtherApp(String pkg) throws RemoteException;
  void setShowOnOtherApp(String pkg, boolean show) throws RemoteException;
  void setGameList(List<String> games) throws RemoteException;
  int a(int type, String key, int def) throws RemoteException;
  boolean a(int type, int flags, String key, String value) throws RemoteException;
  void b() throws RemoteException;
  void b(int function) throws RemoteException;
  String b(String key) throws RemoteException;
  void c(int timeout) throws RemoteException;
  void d() throws RemoteException;
  void d(String action) throws RemoteException;

  public static abstract class SysInterfaceStub extends Binder implements SysInterface {
    private static class SysInterfaceRemote implements SysInterface {
      private IBinder remote;

      SysInterfaceRemote(IBinder binder) {
        this.remote = binder;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      public int getSettingValue(int type, String key, int def) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeInt(type);
          parcel1.writeString(key);
          parcel1.writeInt(def);
          this.remote.transact(1, parcel1, parcel2, 0);
          parcel2.readException();
          return parcel2.readInt();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void setGameSetting(String key, int value, int extra) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeString(key);
          parcel1.writeInt(value);
          parcel1.writeInt(extra);
          this.remote.transact(2, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void syncSetting(String key, int value) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeString(key);
          parcel1.writeInt(value);
          this.remote.transact(3, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public int getShowOnOtherApp(String pkg) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeString(pkg);
          this.remote.transact(4, parcel1, parcel2, 0);
          parcel2.readException();
          return parcel2.readInt();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void setShowOnOtherApp(String pkg, boolean show) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeString(pkg);
          parcel1.writeInt(show ? 1 : 0);
          this.remote.transact(5, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void setGameList(List<String> games) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeStringList(games);
          this.remote.transact(6, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public int a(int type, String key, int def) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeInt(type);
          parcel1.writeString(key);
          parcel1.writeInt(def);
          this.remote.transact(7, parcel1, parcel2, 0);
          parcel2.readException();
          return parcel2.readInt();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public boolean a(int type, int flags, String key, String value) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeInt(type);
          parcel1.writeInt(flags);
          parcel1.writeString(key);
          parcel1.writeString(value);
          this.remote.transact(8, parcel1, parcel2, 0);
          parcel2.readException();
          return parcel2.readInt() != 0;
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void b() throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          this.remote.transact(9, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void b(int function) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeInt(function);
          this.remote.transact(10, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public String b(String key) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeString(key);
          this.remote.transact(11, parcel1, parcel2, 0);
          parcel2.readException();
          return parcel2.readString();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void c(int timeout) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeInt(timeout);
          this.remote.transact(12, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void d() throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          this.remote.transact(13, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      public void d(String action) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken(DESCRIPTOR);
          parcel1.writeString(action);
          this.remote.transact(14, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        }
      }
    }

    /**
     * Null for a null binder; a binder of this process that attached itself is used directly.
     */
    public static SysInterface asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
      return (iInterface != null && iInterface instanceof SysInterface) ? (SysInterface)iInterface : new SysInterfaceRemote(binder);
    }
  }
}
