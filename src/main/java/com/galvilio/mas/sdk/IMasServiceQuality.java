package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.NetworkType;

/**
 * Link quality of the MAS service.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface IMasServiceQuality extends IInterface {
    void registerCallback(IMasServiceQualityCallback cb) throws RemoteException;
    void unregisterCallback(IMasServiceQualityCallback cb) throws RemoteException;
    QualityMetrics getQualityMetrics(NetworkType netType) throws RemoteException;
    QualityScore getQualityScore(NetworkType netType) throws RemoteException;
    boolean getSeamlessIsReplicating() throws RemoteException;
    NetworkType getSeamlessSelectedNetwork() throws RemoteException;

    abstract class Stub extends Binder implements IMasServiceQuality {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasServiceQuality";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static IMasServiceQuality asInterface(IBinder binder) {
            return (binder == null) ? null : (IMasServiceQuality) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
