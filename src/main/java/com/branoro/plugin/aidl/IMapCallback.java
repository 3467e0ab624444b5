/*
 * Binder interface for pushing location results to a callback that may live in another process.
 * Stub is the receiving side: onTransact checks the interface token, unpacks the parcel and calls
 * onLocation or onPois. Proxy is the sending side: it writes the same layout and sends each call
 * one-way, so the sender doesn't wait and gets no reply or exception back. asInterface returns the
 * object itself when it lives in this process, and a Proxy over the binder otherwise.
 */
package com.branoro.plugin.aidl;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * The native module's callback, registered with {@link IMideaMap#registerCallback}: the app
 * calls it back with the location and the places found.
 */
public interface IMapCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements IMapCallback {
        /**
         * Interface token that Proxy writes first and enforceInterface checks; both sides must use
         * exactly the same string, or the call is refused.
         */
        private static final String DESCRIPTOR = "com.branoro.plugin.aidl.IMapCallback";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; if the two sides number them differently,
         * a call reaches the wrong method.
         */
        static final int TRANSACTION_onLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPois = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * attachInterface lets queryLocalInterface find this object, so asInterface in the same
         * process hands it out directly and skips the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.branoro.plugin.aidl.IMapCallback interface,
         * generating a proxy if needed.
         */
        public static IMapCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMapCallback))) {
                return ((IMapCallback) iin);
            }
            return new Proxy(obj);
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
                case TRANSACTION_onLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    LocationInfo info = null;
                    // A leading int marks whether a LocationInfo follows: 0 means none, so a null
                    // location arrives as null instead of failing to parse.
                    if ((0 != data.readInt())) {
                        info = LocationInfo.CREATOR.createFromParcel(data);
                    }
                    // No reply is written, since both calls arrive one-way with no reply parcel to
                    // fill.
                    this.onLocation(info);
                    return true;
                }
                case TRANSACTION_onPois: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray reads the length and a presence flag per element as
                    // writeTypedArray wrote them; a null array goes over as length -1 and comes
                    // back as null.
                    LocationInfo[] infos = data.createTypedArray(LocationInfo.CREATOR);
                    this.onPois(infos);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMapCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onLocation(LocationInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply: transact returns at once, and an exception
                    // thrown inside the callback stays on the receiving side.
                    this.mRemote.transact(Stub.TRANSACTION_onLocation, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Parcels come from a pool and go back in finally, even if writing or transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onPois(LocationInfo[] infos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(infos, 0);
                    this.mRemote.transact(Stub.TRANSACTION_onPois, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onLocation(LocationInfo info) throws RemoteException;

    public void onPois(LocationInfo[] infos) throws RemoteException;

}
