/*
 * Binder IPC contract with one one-way call that hands a string array to another process. A caller
 * wraps a remote IBinder with Stub.asInterface to get a Proxy. Proxy.showPdf writes the interface
 * token and the array into a Parcel and sends it with FLAG_ONEWAY. On the receiving side,
 * Stub.onTransact checks the token, rebuilds the array and calls the subclass's showPdf. Both
 * sides must agree on DESCRIPTOR and on the transaction code.
 */
package com.branoro.plugin.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMideaPdf extends android.os.IInterface {
    public abstract static class Stub extends android.os.Binder implements IMideaPdf {
        private static final String DESCRIPTOR = "com.branoro.plugin.aidl.IMideaPdf";

        /**
         * The code is FIRST_CALL_TRANSACTION plus 0; the Proxy and the Stub must use the same
         * value or the call is not dispatched.
         */
        static final int TRANSACTION_showPdf = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.branoro.plugin.aidl.IMideaPdf interface,
         * generating a proxy if needed.
         */
        public static IMideaPdf asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder in the same process returns the local Stub itself, so calls skip parceling;
            // otherwise a Proxy forwards them.
            if (((iin != null) && (iin instanceof IMideaPdf))) {
                return ((IMideaPdf) iin);
            }
            return new IMideaPdf.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case Stub.TRANSACTION_showPdf: {
                    // enforceInterface throws SecurityException unless the token written by
                    // Proxy.writeInterfaceToken matches DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String[] array = data.createStringArray();
                    // No reply is written because the call is one-way, so the caller neither waits
                    // nor receives exceptions.
                    this.showPdf(array);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMideaPdf {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void showPdf(String[] array) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(array);
                    this.mRemote.transact(Stub.TRANSACTION_showPdf, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void showPdf(String[] array) throws RemoteException;
}
