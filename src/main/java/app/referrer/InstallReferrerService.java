/*
 * Hand-written Binder IPC interface with one call that sends a Bundle to a remote service and gets
 * a Bundle back. asInterface returns the local object when the binder is in this process and
 * implements the interface. Otherwise it wraps the binder in a proxy that marshals the call into
 * Parcels and runs a blocking transaction.
 */
package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class InstallReferrerServiceStub extends Binder implements InstallReferrerService {
        public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The proxy writes this same descriptor as its interface token, and both must match
            // the remote service's descriptor.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof InstallReferrerService)) {
                return new InstallReferrerServiceProxy(iBinder);
            }
            return (InstallReferrerService) queryLocalInterface;
        }

        private static class InstallReferrerServiceProxy implements InstallReferrerService {
            private IBinder remote;

            InstallReferrerServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    if (bundle != null) {
                        // A 1/0 flag comes before the bundle so the receiver can tell a present
                        // Bundle from null; the reply is read back with the same convention.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 1 is IBinder.FIRST_CALL_TRANSACTION, the first method of the interface;
                    // flags 0 make it a two-way call that waits for the reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels come from Parcel's pool and are returned to it on every path,
                    // including a thrown RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
