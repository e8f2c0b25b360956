/*
 * A hand-written binder interface with two calls: getAppDataList, which returns the option list,
 * and toggle, which sets one option by key. Stub is the service side: onTransact checks the
 * interface token, reads the arguments, calls the local method and writes the reply. Proxy is the
 * client side and writes the same token, arguments and transaction code, so both sides must agree
 * on codes 1 and 2 and on the argument order.
 */
package com.talletia.gamemode.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * AppDataManager
 */
public interface AppDataManager extends IInterface {

    List<AppDataItem> getAppDataList() throws RemoteException;

    void toggle(String key, boolean value) throws RemoteException;

    abstract class Stub extends Binder implements AppDataManager {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, "com.talletia.gamemode.service.AppDataManager");
        }

        public static AppDataManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.talletia.gamemode.service.AppDataManager");
                // In the same process the Stub itself is returned and calls are direct; otherwise
                // a Proxy wraps the remote binder.
                return iin instanceof AppDataManager ? (AppDataManager) iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.talletia.gamemode.service.AppDataManager");
                    return true;
                // Code 1 is getAppDataList. writeNoException must come before the list, because
                // the proxy calls readException before it reads the list.
                case 1:
                    data.enforceInterface("com.talletia.gamemode.service.AppDataManager");
                    List<AppDataItem> result = this.getAppDataList();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                case 2:
                    data.enforceInterface("com.talletia.gamemode.service.AppDataManager");
                    String key = data.readString();
                    // The boolean travels as an int: any non-zero value means true, and the proxy
                    // sends 1 or 0.
                    boolean value = 0 != data.readInt();
                    this.toggle(key, value);
                    reply.writeNoException();
                    return true;
                // Unknown codes fall back to Binder, which handles the framework's built-in
                // transactions.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AppDataManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void toggle(String key, boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token must match what enforceInterface checks in onTransact, or the call
                    // is rejected on the service side.
                    _data.writeInterfaceToken("com.talletia.gamemode.service.AppDataManager");
                    _data.writeString(key);
                    _data.writeInt(value ? 1 : 0);
                    this.remote.transact(2, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply, before the finally
                    // block recycles the parcels.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<AppDataItem> getAppDataList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AppDataItem> _result;
                try {
                    _data.writeInterfaceToken("com.talletia.gamemode.service.AppDataManager");
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // Returns a new ArrayList of AppDataItem built by AppDataItem.CREATOR; the
                    // proxy keeps no copy of it.
                    _result = _reply.createTypedArrayList(AppDataItem.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
