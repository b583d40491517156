package com.galvilio.mas.sdk;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.galvilio.service.types.TrafficStatsDataPoint;
import java.util.List;

/**
 * The device's Wi-Fi and mobile traffic counters, polled into a history.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface ISystemTrafficStats extends IInterface {
    Intent requestMonitoringPermission() throws RemoteException;
    boolean checkForPermission() throws RemoteException;
    void startMonitoring() throws RemoteException;
    void stopMonitoring() throws RemoteException;
    boolean isMonitoring() throws RemoteException;
    void clearAllDataPoints() throws RemoteException;
    List<TrafficStatsDataPoint> getDataPoints(int numPoints, SystemTrafficStatsAction action) throws RemoteException;

    abstract class Stub extends Binder implements ISystemTrafficStats {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.ISystemTrafficStats";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static ISystemTrafficStats asInterface(IBinder binder) {
            return (binder == null) ? null : (ISystemTrafficStats) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
