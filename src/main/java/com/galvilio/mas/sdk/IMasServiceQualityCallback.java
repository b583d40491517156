package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.NetworkType;

/**
 * Receives link quality and seamless-scheduler updates.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface IMasServiceQualityCallback extends IInterface {
    void masQualityUpdated(NetworkType netType, QualityMetrics metrics, QualityScore score) throws RemoteException;
    void masSeamlessIsReplicatingUpdated(boolean isReplicating) throws RemoteException;
    void masSeamlessSelectedNetworkUpdated(NetworkType netType) throws RemoteException;

    abstract class Stub extends Binder implements IMasServiceQualityCallback {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasServiceQualityCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static IMasServiceQualityCallback asInterface(IBinder binder) {
            return (binder == null) ? null : (IMasServiceQualityCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
