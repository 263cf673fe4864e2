/*
 * Stand-in for the licensing library's (LVL) ILicensingService binder interface: transaction 1 is
 * checkLicense(long nonce, String packageName, ILicenseResultListener listener).
 */
package com.google.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service side always answers through the listener's binder. */
        public static ILicensingService asInterface(IBinder binder) {
            // LVL's generated asInterface returns null for a null binder, and returns the local
            // object when queryLocalInterface finds one. This stub always wraps the binder in a
            // proxy, so every call goes through transact, even within one process.
            return new ILicensingService() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeLong(nonce);
                        data.writeString(packageName);
                        data.writeStrongBinder(listener.asBinder());
                        binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                checkLicense(data.readLong(), data.readString(), new ILicenseResultListener.Stub.Proxy(data.readStrongBinder()));
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
