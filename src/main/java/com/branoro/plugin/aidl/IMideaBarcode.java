/*
 * Binder interface that declares no calls of its own. Stub only answers INTERFACE_TRANSACTION with
 * its descriptor and passes every other code to Binder, and Proxy only wraps the remote binder and
 * reports the descriptor.
 */
package com.branoro.plugin.aidl;

public interface IMideaBarcode extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements IMideaBarcode {
        /**
         * Token that identifies this interface to queryLocalInterface and to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.branoro.plugin.aidl.IMideaBarcode";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.branoro.plugin.aidl.IMideaBarcode interface,
         * generating a proxy if needed.
         */
        public static IMideaBarcode asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the Stub itself when it lives in this process, so the
            // caller gets it directly without a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMideaBarcode))) {
                return ((IMideaBarcode) iin);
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
            }
            // With no calls declared, any code other than the descriptor query falls to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMideaBarcode {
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
        }
    }
}
