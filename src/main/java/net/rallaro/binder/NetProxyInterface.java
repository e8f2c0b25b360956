package net.rallaro.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Both methods go to the same remote binder. In each method the parameter order is the order
 * written to the parcel, and the receiver must read it the same way.
 */
public interface NetProxyInterface extends IInterface {
  int reportEvent(String first, String second, String third, boolean flag, String fourth, Map map, byte[] data, String fifth, String sixth, String seventh) throws RemoteException;
  
  Map sendRequest(String first, String second, String third, Map map, byte[] data) throws RemoteException;
  
  public static abstract class NetProxyStub extends Binder implements NetProxyInterface {
    private static class NetProxyRemote implements NetProxyInterface {
      private IBinder remote;
      
      NetProxyRemote(IBinder binder) {
        this.remote = binder;
      }
      
      public IBinder asBinder() {
        return this.remote;
      }
      
      public int reportEvent(String first, String second, String third, boolean flag, String fourth, Map map, byte[] data, String fifth, String sixth, String seventh) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          byte flagValue;
          // Both methods write this same token, so the receiver tells them apart only by the
          // transaction code.
          parcel1.writeInterfaceToken("com.talletia.zms.INetProxy");
          parcel1.writeString(first);
          parcel1.writeString(second);
          parcel1.writeString(third);
          // The boolean is sent as an int, 1 or 0, because it is written with writeInt and must be
          // read back with readInt.
          if (flag) {
            flagValue = 1;
          } else {
            flagValue = 0;
          } 
          parcel1.writeInt(flagValue);
          parcel1.writeString(fourth);
          // writeMap only accepts keys and values of types a Parcel can write. Null for the map or
          // the array is also allowed to be written.
          parcel1.writeMap(map);
          parcel1.writeByteArray(data);
          parcel1.writeString(fifth);
          parcel1.writeString(sixth);
          parcel1.writeString(seventh);
          // Code 1 is reportEvent and code 2 is sendRequest; changing either breaks the receiver.
          this.remote.transact(1, parcel1, parcel2, 0);
          parcel2.readException();
          int result = parcel2.readInt();
          return result;
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        } 
      }
      
      public Map sendRequest(String first, String second, String third, Map map, byte[] data) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken("com.talletia.zms.INetProxy");
          parcel1.writeString(first);
          parcel1.writeString(second);
          parcel1.writeString(third);
          parcel1.writeMap(map);
          parcel1.writeByteArray(data);
          this.remote.transact(2, parcel1, parcel2, 0);
          parcel2.readException();
          // This class's loader resolves any custom parcelable types in the returned map.
          HashMap<Object, Object> hashMap = parcel2.readHashMap(getClass().getClassLoader());
          return (Map)hashMap;
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        } 
      }
    }
    
    public static NetProxyInterface asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.talletia.zms.INetProxy");
      // The proxy holds the binder and sends each call through transact.
      return (iInterface != null && iInterface instanceof NetProxyInterface) ? (NetProxyInterface)iInterface : new NetProxyRemote(binder);
    }
  }
}
