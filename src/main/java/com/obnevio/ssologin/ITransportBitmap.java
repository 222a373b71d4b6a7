/*
 * The binder interface that hands the requesting app's icon to the single sign-on screen, written
 * by hand in the form the AIDL compiler generates for it (getBitmap only).
 */
package com.obnevio.ssologin;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportBitmap extends IInterface {
    Bitmap getBitmap() throws RemoteException;

    abstract class Stub extends Binder implements ITransportBitmap {
        /**
         * The interface token. The proxy writes it first, and onTransact checks it, so both sides
         * must use this exact string.
         */
        private static final String DESCRIPTOR = "com.obnevio.ssologin.ITransportBitmap";
        static final int TRANSACTION_getBitmap = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this stub under DESCRIPTOR so that queryLocalInterface in the same process
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransportBitmap asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A caller in the same process gets the stub itself and skips parceling. Any other
            // caller gets a Proxy that transacts across the binder.
            return local instanceof ITransportBitmap ? (ITransportBitmap) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getBitmap) {
                // Throws if the incoming token is not DESCRIPTOR, before getBitmap runs.
                data.enforceInterface(DESCRIPTOR);
                Bitmap bitmap = getBitmap();
                reply.writeNoException();
                // A leading int marks presence: 1 followed by the bitmap, or 0 alone for null.
                // Proxy.getBitmap reads them in this order.
                if (bitmap != null) {
                    reply.writeInt(1);
                    bitmap.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Other codes, such as the binder's own interface query, get Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITransportBitmap {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bitmap getBitmap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: it waits until reply is filled.
                    remote.transact(TRANSACTION_getBitmap, data, reply, 0);
                    // Rethrows an exception the remote side wrote in place of writeNoException.
                    reply.readException();
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool on every path, including when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
