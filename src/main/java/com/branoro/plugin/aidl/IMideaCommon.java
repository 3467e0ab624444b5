/*
 * Binder interface that carries nine calls from a client to the service that implements Stub.
 * Seven are one-way: the Proxy writes the token and arguments, sends them and returns at once,
 * with no reply parcel. getMessageUnread and getExtra are two-way: the caller blocks until the
 * Stub has written a no-exception header and the value into the reply. onTransact reads each
 * call's arguments in the order the Proxy wrote them, and asInterface hands out the local Stub in
 * the same process or a Proxy over a remote binder otherwise.
 */
package com.branoro.plugin.aidl;

import android.os.Parcel;
import android.os.RemoteException;

public interface IMideaCommon extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements IMideaCommon {
        /**
         * Written first into every call by the Proxy and checked by enforceInterface in each case
         * of onTransact; a mismatch there throws instead of running the call.
         */
        private static final String DESCRIPTOR = "com.branoro.plugin.aidl.IMideaCommon";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position; client and service must
         * number them the same, or a call runs a different method, for example showWidget arriving
         * as selectWidget.
         */
        static final int TRANSACTION_showWidget = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_selectWidget = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getDeviceInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getMessageUnread = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_startApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_showSetView = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_showMyView = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_authPassword = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getExtra = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);

        /**
         * attachInterface lets queryLocalInterface return this object, which is how asInterface
         * avoids wrapping a local service in a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.branoro.plugin.aidl.IMideaCommon interface,
         * generating a proxy if needed.
         */
        public static IMideaCommon asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMideaCommon))) {
                return ((IMideaCommon) iin);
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
                // INTERFACE_TRANSACTION is the system's query for the descriptor, answered before
                // any token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_showWidget: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two strings are read in the order the Proxy wrote them: first widgetId,
                    // then showWidgetKey.
                    String widgetId = data.readString();
                    String showWidgetKey = data.readString();
                    this.showWidget(widgetId, showWidgetKey);
                    return true;
                }
                case TRANSACTION_selectWidget: {
                    data.enforceInterface(DESCRIPTOR);
                    // No reply is written for one-way calls, since the Proxy sends no reply parcel
                    // to fill.
                    this.selectWidget();
                    return true;
                }
                case TRANSACTION_getDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    this.getDeviceInfo();
                    return true;
                }
                case TRANSACTION_getMessageUnread: {
                    data.enforceInterface(DESCRIPTOR);
                    // writeNoException has to come before the count, because the Proxy calls
                    // readException on that header before readInt.
                    int count = this.getMessageUnread(data.readString());
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }
                case TRANSACTION_startApp: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startApp();
                    return true;
                }
                case TRANSACTION_showSetView: {
                    data.enforceInterface(DESCRIPTOR);
                    this.showSetView();
                    return true;
                }
                case TRANSACTION_showMyView: {
                    data.enforceInterface(DESCRIPTOR);
                    this.showMyView();
                    return true;
                }
                case TRANSACTION_authPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    this.authPassword();
                    return true;
                }
                case TRANSACTION_getExtra: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same header-then-value layout as getMessageUnread; a null extra is written
                    // as null and read back as null.
                    String extra = this.getExtra();
                    reply.writeNoException();
                    reply.writeString(extra);
                    return true;
                }
            }
            // Codes not listed fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMideaCommon {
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
            public void showWidget(String widgetId, String showWidgetKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same argument order the Stub reads; swapping the two lines on one side
                    // only would exchange widgetId and showWidgetKey.
                    _data.writeString(widgetId);
                    _data.writeString(showWidgetKey);
                    // FLAG_ONEWAY with a null reply: transact returns without waiting, and any
                    // exception in the service stays on the service side.
                    this.mRemote.transact(Stub.TRANSACTION_showWidget, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // The pooled parcel goes back in finally, even if transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void selectWidget() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_selectWidget, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getDeviceInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceInfo, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public int getMessageUnread(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Flags 0 and a reply parcel make this call block until the service answers;
                    // readException rethrows any exception the service reported before the count
                    // is read.
                    this.mRemote.transact(Stub.TRANSACTION_getMessageUnread, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both pooled parcels are recycled in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void startApp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_startApp, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void showSetView() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_showSetView, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void showMyView() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_showMyView, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void authPassword() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent one-way like the other void calls, so no result of the check comes back
                    // through this call.
                    this.mRemote.transact(Stub.TRANSACTION_authPassword, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public String getExtra() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks for the answer just as getMessageUnread does, reading the header
                    // before the string.
                    this.mRemote.transact(Stub.TRANSACTION_getExtra, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * The void methods below are sent one-way by the Proxy and return before the service has acted
     * on them.
     */
    public void showWidget(String widgetId, String showWidgetKey) throws RemoteException;

    public void selectWidget() throws RemoteException;

    public void getDeviceInfo() throws RemoteException;

    /**
     * Blocks for the unread count of the given identifier; an exception thrown by the service is
     * rethrown to the caller.
     */
    public int getMessageUnread(String identifier) throws RemoteException;

    public void startApp() throws RemoteException;

    public void showSetView() throws RemoteException;

    public void showMyView() throws RemoteException;

    public void authPassword() throws RemoteException;

    public String getExtra() throws RemoteException;

}
