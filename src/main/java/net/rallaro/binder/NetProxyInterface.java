/*
 * Client side of a Binder interface with two calls. reportEvent sends several strings, a flag, a
 * map and a byte array and returns an int. sendRequest sends three strings, a header map and a
 * body and returns a map. asInterface returns the in-process object registered under the
 * descriptor, or a NetProxyRemote that turns each call into a transaction on the given binder.
 */
package net.rallaro.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface NetProxyInterface extends IInterface {
  int reportEvent(String first, String second, String third, boolean flag, String fourth, Map map, byte[] data, String fifth, String sixth, String seventh) throws RemoteException;
  
  Map sendRequest(String kind, String type, String appId, Map headers, byte[] body) throws RemoteException;
  
  public static abstract class NetProxyStub extends Binder implements NetProxyInterface {
    private static class NetProxyRemote implements NetProxyInterface {
      private IBinder remote;
      
      NetProxyRemote(IBinder binder) {
        this.remote = binder;
      }
      
      public IBinder asBinder() {
        return this.remote;
      }
      
      /**
       * Parcels are read back in write order, so the order of these writes is the format the
       * receiving side expects; the call goes out as transaction 1.
       */
      public int reportEvent(String first, String second, String third, boolean flag, String fourth, Map map, byte[] data, String fifth, String sixth, String seventh) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          byte flagValue;
          request.writeInterfaceToken("com.talletia.zms.INetProxy");
          request.writeString(first);
          request.writeString(second);
          request.writeString(third);
          // The boolean travels as an int, 1 for true and 0 for false.
          if (flag) {
            flagValue = 1;
          } else {
            flagValue = 0;
          } 
          request.writeInt(flagValue);
          request.writeString(fourth);
          request.writeMap(map);
          request.writeByteArray(data);
          request.writeString(fifth);
          request.writeString(sixth);
          request.writeString(seventh);
          this.remote.transact(1, request, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          request.recycle();
        } 
      }
      
      /**
       * Sent as transaction 2; the reply map is read with this class's class loader, and both
       * parcels are recycled in finally even when transact or readException throws.
       */
      public Map sendRequest(String kind, String type, String appId, Map headers, byte[] body) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          request.writeInterfaceToken("com.talletia.zms.INetProxy");
          request.writeString(kind);
          request.writeString(type);
          request.writeString(appId);
          request.writeMap(headers);
          request.writeByteArray(body);
          this.remote.transact(2, request, reply, 0);
          reply.readException();
          return reply.readHashMap(getClass().getClassLoader());
        } finally {
          reply.recycle();
          request.recycle();
        } 
      }
    }
    
    public static NetProxyInterface asInterface(IBinder binder) {
      // A null binder yields null rather than a proxy.
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.talletia.zms.INetProxy");
      return (iInterface instanceof NetProxyInterface) ? (NetProxyInterface)iInterface : new NetProxyRemote(binder);
    }
  }
}
