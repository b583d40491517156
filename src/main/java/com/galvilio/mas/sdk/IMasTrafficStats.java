package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The MAS client's per-interface traffic counters; sent while a callback is registered.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface IMasTrafficStats extends IInterface {
    void registerCallback(IMasTrafficStatsCallback cb) throws RemoteException;
    void unregisterCallback(IMasTrafficStatsCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IMasTrafficStats {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasTrafficStats";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static IMasTrafficStats asInterface(IBinder binder) {
            return (binder == null) ? null : (IMasTrafficStats) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
