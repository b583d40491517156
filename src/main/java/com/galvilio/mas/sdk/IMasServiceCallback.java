package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the MAS service state and connectivity state.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface IMasServiceCallback extends IInterface {
    void masServiceStateUpdated(MasServiceState state) throws RemoteException;
    void masConnectivityStateUpdated(MasServiceConnectivityState state) throws RemoteException;

    abstract class Stub extends Binder implements IMasServiceCallback {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static IMasServiceCallback asInterface(IBinder binder) {
            return (binder == null) ? null : (IMasServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
