/*
 * Defines a six-call map-service binder contract and the code that carries it across processes. A
 * caller gets an IMideaMap from asInterface. In the same process that is the Stub subclass itself,
 * so calls are plain Java calls. Across processes it is a Proxy that writes the descriptor token
 * and the arguments into a Parcel and sends them as a one-way transaction. On the serving side,
 * onTransact checks the token, reads the arguments back in the same order and calls the abstract
 * method that the concrete Stub subclass supplies. All six methods return void, and across
 * processes no call waits for the callee to finish.
 */
package com.branoro.plugin.aidl;

import android.os.Parcel;
import android.os.RemoteException;

public interface IMideaMap extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements IMideaMap {
        /**
         * Interface token written first into each call and checked by enforceInterface. Both
         * processes must use the same string, or the serving side rejects the call with a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.branoro.plugin.aidl.IMideaMap";

        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) to 6 in declaration order. A client and server
         * built with different numbering would dispatch a call to the wrong method, so the order
         * has to stay fixed.
         */
        static final int TRANSACTION_toNav = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_toNavWithFrom = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getPois = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.branoro.plugin.aidl.IMideaMap interface,
         * generating a proxy if needed.
         */
        public static IMideaMap asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder was created in this
            // process by a Stub with the same descriptor. Otherwise it returns null and a Proxy
            // wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMideaMap))) {
                return ((IMideaMap) iin);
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
                // Answers the framework's interface-name query with the descriptor; this is the
                // only case that writes to reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_toNav: {
                    // Throws SecurityException before any argument is read when the caller's token
                    // differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads longitude then latitude, the order Proxy.toNav writes them; changing
                    // either side alone would swap the coordinates.
                    double longitude = data.readDouble();
                    double latitude = data.readDouble();
                    String title = data.readString();
                    this.toNav(longitude, latitude, title);
                    return true;
                }
                case TRANSACTION_toNavWithFrom: {
                    data.enforceInterface(DESCRIPTOR);
                    // The destination pair comes before the origin pair, each as longitude then
                    // latitude, with the title last, matching Proxy.toNavWithFrom.
                    double longitudeTo = data.readDouble();
                    double latitudeTo = data.readDouble();
                    double longitudeFrom = data.readDouble();
                    double latitudeFrom = data.readDouble();
                    String title = data.readString();
                    this.toNavWithFrom(longitudeTo, latitudeTo, longitudeFrom, latitudeFrom, title);
                    return true;
                }
                case TRANSACTION_getLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and, being one-way, no reply: nothing comes back through this
                    // transaction.
                    this.getLocation();
                    return true;
                }
                case TRANSACTION_getPois: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow Proxy.getPois exactly: search, pageSize, pageIndex, latitude,
                    // longitude, city. Here latitude comes first, unlike the navigation calls.
                    String search = data.readString();
                    int pageSize = data.readInt();
                    int pageIndex = data.readInt();
                    double locLatitude = data.readDouble();
                    double locLongitude = data.readDouble();
                    String city = data.readString();
                    this.getPois(search, pageSize, pageIndex, locLatitude, locLongitude, city);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is turned back into an IMapCallback by
                    // that type's asInterface.
                    this.registerCallback(IMapCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Receives the callback the same way registration does; how it is matched to a
                    // registered one is left to the implementation.
                    this.unregisterCallback(IMapCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
            }
            // Unknown codes fall through to Binder.onTransact, which handles the framework's own
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper around a binder from another process; it keeps no state besides that
         * binder.
         */
        private static class Proxy implements IMideaMap {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped remote binder, so asInterface on this value builds a new
                // Proxy for the same remote object.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void toNav(double longitude, double latitude, String title) throws RemoteException {
                // Parcel.obtain takes a pooled parcel. The finally block recycles it even when
                // transact throws, for example a DeadObjectException after the remote process has
                // died.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeDouble(longitude);
                    _data.writeDouble(latitude);
                    _data.writeString(title);
                    // FLAG_ONEWAY with a null reply parcel means transact returns once the data is
                    // sent, so exceptions thrown by the implementation never reach this caller.
                    this.mRemote.transact(Stub.TRANSACTION_toNav, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void toNavWithFrom(double longitudeTo, double latitudeTo, double longitudeFrom,
                    double latitudeFrom, String title) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same order as the Stub reads: destination longitude and latitude, origin
                    // longitude and latitude, then title.
                    _data.writeDouble(longitudeTo);
                    _data.writeDouble(latitudeTo);
                    _data.writeDouble(longitudeFrom);
                    _data.writeDouble(latitudeFrom);
                    _data.writeString(title);
                    this.mRemote.transact(Stub.TRANSACTION_toNavWithFrom, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getLocation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent.
                    this.mRemote.transact(Stub.TRANSACTION_getLocation, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getPois(String search, int pageSize, int pageIndex, double locLatitude,
                    double locLongitude, String city) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(search);
                    _data.writeInt(pageSize);
                    _data.writeInt(pageIndex);
                    // Latitude before longitude here, the reverse of the navigation calls; the
                    // Stub reads in this same order.
                    _data.writeDouble(locLatitude);
                    _data.writeDouble(locLongitude);
                    _data.writeString(city);
                    this.mRemote.transact(Stub.TRANSACTION_getPois, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IMapCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder rather than dereferenced.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    this.mRemote.transact(Stub.TRANSACTION_registerCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IMapCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implemented by the concrete Stub subclass, which receives the coordinates exactly as the
     * caller wrote them, with no range checks on either side.
     */
    public void toNav(double longitude, double latitude, String title) throws RemoteException;

    public void toNavWithFrom(double longitudeTo, double latitudeTo, double longitudeFrom,
            double latitudeFrom, String title) throws RemoteException;

    public void getLocation() throws RemoteException;

    public void getPois(String search, int pageSize, int pageIndex, double locLatitude,
            double locLongitude, String city) throws RemoteException;

    public void registerCallback(IMapCallback cb) throws RemoteException;

    public void unregisterCallback(IMapCallback cb) throws RemoteException;

}
