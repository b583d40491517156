package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A client of the MAS VPN service; it is kept registered across reconnects.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface IMasVpnServiceCallback extends IInterface {
    abstract class Stub extends Binder implements IMasVpnServiceCallback {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasVpnServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static IMasVpnServiceCallback asInterface(IBinder binder) {
            return (binder == null) ? null : (IMasVpnServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
