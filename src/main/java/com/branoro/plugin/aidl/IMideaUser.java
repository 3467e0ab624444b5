/*
 * Binder IPC contract for a user service with six calls. Three calls return a result (getUser,
 * getUserMap, isLogin) and three are one-way commands (toContact, toLogout, toLogin). Callers turn
 * a remote IBinder into a Proxy through Stub.asInterface. Each Proxy method writes DESCRIPTOR as
 * the interface token and calls transact with its code; the request-reply calls then read an
 * exception header and the result. Stub.onTransact on the service side mirrors that layout field
 * for field, and a concrete subclass supplies the six methods.
 */
package com.branoro.plugin.aidl;

import android.os.Parcel;
import android.os.RemoteException;

public interface IMideaUser extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements IMideaUser {
        private static final String DESCRIPTOR = "com.branoro.plugin.aidl.IMideaUser";

        /**
         * Codes run from FIRST_CALL_TRANSACTION plus 0 to plus 5, and the Proxy and Stub share
         * these constants. A peer using a different order would dispatch each call to the wrong
         * method.
         */
        static final int TRANSACTION_getUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getUserMap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_toContact = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_toLogout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_toLogin = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isLogin = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.branoro.plugin.aidl.IMideaUser interface,
         * generating a proxy if needed.
         */
        public static IMideaUser asInterface(android.os.IBinder obj) {
            // Null in gives null out, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder in the same process yields the local Stub directly, so calls skip
            // parceling; any other binder is wrapped in a Proxy.
            if (((iin != null) && (iin instanceof IMideaUser))) {
                return ((IMideaUser) iin);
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
                // INTERFACE_TRANSACTION answers descriptor queries with DESCRIPTOR; unknown codes
                // fall through to Binder's default handling at the end.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getUser: {
                    data.enforceInterface(DESCRIPTOR);
                    UserInfo _result = this.getUser();
                    // The Proxy calls readException before reading any data, so this header must
                    // be written before the payload.
                    reply.writeNoException();
                    // A leading int marks presence, 1 followed by the parcelled UserInfo or 0 for
                    // null, and Proxy.getUser reads the same flag. For example, a null user leaves
                    // a reply of header then 0, and the Proxy returns null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getUserMap: {
                    data.enforceInterface(DESCRIPTOR);
                    String map = this.getUserMap();
                    reply.writeNoException();
                    // writeString accepts null and readString on the Proxy side gives it back as
                    // null, so no presence flag is needed here.
                    reply.writeString(map);
                    return true;
                }
                case TRANSACTION_toContact: {
                    data.enforceInterface(DESCRIPTOR);
                    // This command is one-way, so nothing is written to reply and the caller does
                    // not wait for it to finish.
                    this.toContact();
                    return true;
                }
                case TRANSACTION_toLogout: {
                    data.enforceInterface(DESCRIPTOR);
                    this.toLogout();
                    return true;
                }
                case TRANSACTION_toLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    this.toLogin();
                    return true;
                }
                case TRANSACTION_isLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean login = this.isLogin();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(((login) ? (1) : (0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMideaUser {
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
            public UserInfo getUser() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UserInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call, so the calling thread waits until the
                    // service's onTransact returns.
                    this.mRemote.transact(Stub.TRANSACTION_getUser, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = UserInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws; the result is read out before that happens.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getUserMap() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getUserMap, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void toContact() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply returns at once, so exceptions thrown by the
                    // service never reach this caller.
                    this.mRemote.transact(Stub.TRANSACTION_toContact, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void toLogout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_toLogout, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void toLogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_toLogin, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean isLogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isLogin, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public UserInfo getUser() throws RemoteException;

    public String getUserMap() throws RemoteException;

    public void toContact() throws RemoteException;

    public void toLogout() throws RemoteException;

    public void toLogin() throws RemoteException;

    public boolean isLogin() throws RemoteException;

}
