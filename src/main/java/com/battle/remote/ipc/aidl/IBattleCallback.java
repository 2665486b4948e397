/*
 * AIDL-style callback of the battle service, written by hand in the shape the aidl tool generates:
 * interface IBattleCallback { boolean onInvoke(String event, in Bundle args); }
 */
package com.battle.remote.ipc.aidl;

public interface IBattleCallback extends android.os.IInterface {

    /**
     * Receiving side: subclass this and implement onInvoke. The Binder receives incoming
     * transactions, and onTransact unpacks each one into that call.
     */
    public static abstract class Stub extends android.os.Binder implements com.battle.remote.ipc.aidl.IBattleCallback {
        private static final java.lang.String DESCRIPTOR = "com.battle.remote.ipc.aidl.IBattleCallback";

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR so that queryLocalInterface
            // in asInterface can find it when caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.battle.remote.ipc.aidl.IBattleCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub itself, so calls skip
            // parceling. Across processes it returns null, and a Proxy wraps the binder instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.battle.remote.ipc.aidl.IBattleCallback))) {
                return ((com.battle.remote.ipc.aidl.IBattleCallback) iin);
            }
            return new com.battle.remote.ipc.aidl.IBattleCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION lets a caller ask which interface this binder implements;
                // the reply is the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onInvoke: {
                    // enforceInterface checks the token the Proxy wrote with writeInterfaceToken
                    // and throws if it names another interface.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    android.os.Bundle _arg1;
                    // The int before the Bundle is a presence flag: 0 means the caller passed
                    // null, and anything else means a Bundle follows. Reads must follow the
                    // Proxy's write order exactly.
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _result = this.onInvoke(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and the Proxy
                    // reads any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Calling side: each call writes its arguments into a Parcel and sends it through the
         * remote binder.
         */
        private static class Proxy implements com.battle.remote.ipc.aidl.IBattleCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean onInvoke(java.lang.String event, android.os.Bundle args) throws android.os.RemoteException {
                // Parcels come from a pool and are given back by recycle in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(event);
                    if ((args != null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes a two-way call, so transact blocks until the remote onTransact
                    // has written the reply.
                    mRemote.transact(Stub.TRANSACTION_onInvoke, _data, _reply, 0);
                    // readException rethrows on this side an exception the remote side wrote
                    // instead of writeNoException. It must come before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Stub and Proxy must agree on this number; transaction codes count up from
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onInvoke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Called across processes, this can throw RemoteException, for example when the callback's
     * process has died.
     */
    public boolean onInvoke(java.lang.String event, android.os.Bundle args) throws android.os.RemoteException;
}
