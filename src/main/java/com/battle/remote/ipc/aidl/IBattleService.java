/*
 * AIDL-style interface of the battle service (BattleRemoteService), written by hand in the shape
 * the aidl tool generates:
 * interface IBattleService { Bundle invoke(String method, in Bundle args);
 *     void registerCallback(IBattleCallback cb); void unregisterCallback(IBattleCallback cb); }
 */
package com.battle.remote.ipc.aidl;

public interface IBattleService extends android.os.IInterface {

    /**
     * Service side: subclass this and implement invoke, registerCallback and unregisterCallback.
     * onTransact turns each incoming transaction code into one of those calls and writes the
     * result into the reply.
     */
    public static abstract class Stub extends android.os.Binder implements com.battle.remote.ipc.aidl.IBattleService {
        private static final java.lang.String DESCRIPTOR = "com.battle.remote.ipc.aidl.IBattleService";

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR so that asInterface hands
            // back the Stub itself to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.battle.remote.ipc.aidl.IBattleService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local hit avoids parceling; otherwise a new Proxy is built around the binder on
            // each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.battle.remote.ipc.aidl.IBattleService))) {
                return ((com.battle.remote.ipc.aidl.IBattleService) iin);
            }
            return new com.battle.remote.ipc.aidl.IBattleService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_invoke: {
                    // Each case first checks the interface token the Proxy wrote, so a transaction
                    // meant for another interface throws here.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    android.os.Bundle _arg1;
                    // A 0 flag means the caller passed a null Bundle; any other value means the
                    // Bundle's data follows in the parcel.
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    android.os.Bundle _result = this.invoke(_arg0, _arg1);
                    reply.writeNoException();
                    // The reply uses the same scheme: an int flag, then the Bundle only when it is
                    // non-null, matching what the Proxy reads back.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as written as a return
                        // value; the Proxy rebuilds it with Bundle.CREATOR.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(descriptor);
                    // readStrongBinder yields the caller's callback binder. asInterface turns it
                    // into a Proxy, or the local Stub in the same process, so the registered
                    // object's onInvoke reaches back to the caller. A null binder yields null.
                    com.battle.remote.ipc.aidl.IBattleCallback _arg0 = com.battle.remote.ipc.aidl.IBattleCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(descriptor);
                    // Each transaction builds a new Proxy, so this object is not the one
                    // registerCallback received. Matching the two by asBinder() works; matching by
                    // reference does not.
                    com.battle.remote.ipc.aidl.IBattleCallback _arg0 = com.battle.remote.ipc.aidl.IBattleCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side: each method parcels its arguments, makes a blocking two-way transact,
         * rethrows any remote exception and then reads the result.
         */
        private static class Proxy implements com.battle.remote.ipc.aidl.IBattleService {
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
            public android.os.Bundle invoke(java.lang.String method, android.os.Bundle args) throws android.os.RemoteException {
                // Both parcels are taken from the pool and always recycled in the finally block,
                // also when the remote call throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(method);
                    if ((args != null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The method name goes before the Bundle; the Stub reads them in that order.
                    mRemote.transact(Stub.TRANSACTION_invoke, _data, _reply, 0);
                    // A remote exception is rethrown here before the reply's result is touched.
                    _reply.readException();
                    // A 0 flag means the service returned null.
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(com.battle.remote.ipc.aidl.IBattleCallback cb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(com.battle.remote.ipc.aidl.IBattleCallback cb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same binder as at registration must be sent, since the service can only
                    // recognise the callback by its binder.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * These three codes define the protocol. Changing their order or values breaks any client
         * or service built with the old numbers.
         */
        static final int TRANSACTION_invoke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * Generic call by name: the method string and an optional Bundle go out, and a Bundle, which
     * can be null, comes back.
     */
    public android.os.Bundle invoke(java.lang.String method, android.os.Bundle args) throws android.os.RemoteException;

    /**
     * The service receives a proxy for cb, through which it can later call onInvoke in the
     * caller's process.
     */
    public void registerCallback(com.battle.remote.ipc.aidl.IBattleCallback cb) throws android.os.RemoteException;

    /**
     * Takes the same callback that was registered, sent again as its binder.
     */
    public void unregisterCallback(com.battle.remote.ipc.aidl.IBattleCallback cb) throws android.os.RemoteException;
}
