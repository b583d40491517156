package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The MAS VPN service (Vpn mode).
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface IMasVpnService extends IInterface {
    void registerCallback(IMasVpnServiceCallback cb) throws RemoteException;
    void unregisterCallback(IMasVpnServiceCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IMasVpnService {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasVpnService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static IMasVpnService asInterface(IBinder binder) {
            return (binder == null) ? null : (IMasVpnService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
