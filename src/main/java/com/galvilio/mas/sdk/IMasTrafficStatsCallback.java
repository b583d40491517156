package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.galvilio.service.types.TrafficStatsDataPoint;

/**
 * Receives the MAS client's per-interface traffic counters.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface IMasTrafficStatsCallback extends IInterface {
    void masTrafficStatsUpdated(TrafficStatsDataPoint dataPoint) throws RemoteException;

    abstract class Stub extends Binder implements IMasTrafficStatsCallback {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasTrafficStatsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static IMasTrafficStatsCallback asInterface(IBinder binder) {
            return (binder == null) ? null : (IMasTrafficStatsCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
