/*
 * Client side of a Binder interface with one call that sends a string key and returns a string
 * answer. asInterface returns the in-process object registered under the descriptor if there is
 * one, otherwise a DeviceInfoRemote that marshals each call into a transaction.
 */
package device.info.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceInfoInterface extends IInterface {
  String queryInfo(String key) throws RemoteException;
  
  public static abstract class DeviceInfoStub extends Binder implements DeviceInfoInterface {
    private static class DeviceInfoRemote implements DeviceInfoInterface {
      private IBinder remote;
      
      DeviceInfoRemote(IBinder binder) {
        this.remote = binder;
      }
      
      public IBinder asBinder() {
        return this.remote;
      }
      
      /**
       * Writes the descriptor and then the key, and sends transaction 1 synchronously. Any
       * exception the remote side reported is rethrown before the string result is read. Both
       * parcels are recycled even when the call throws.
       */
      public String queryInfo(String key) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          request.writeInterfaceToken("com.talletia.zdmdaemon.binder.DeviceInfoInterface");
          request.writeString(key);
          this.remote.transact(1, request, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          request.recycle();
        } 
      }
    }
    
    public static DeviceInfoInterface asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.talletia.zdmdaemon.binder.DeviceInfoInterface");
      return (iInterface instanceof DeviceInfoInterface) ? (DeviceInfoInterface)iInterface : new DeviceInfoRemote(binder);
    }
  }
}
