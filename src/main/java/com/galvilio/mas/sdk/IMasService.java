/*
 * Declares the MAS service's control interface and a local-only binder stub. Stub registers itself
 * under DESCRIPTOR when constructed, and asInterface finds it again through queryLocalInterface. A
 * binder from this process therefore comes back as the implementing object itself, with no Parcel
 * marshalling. Several getters hand out further interfaces built the same way: quality, traffic
 * stats, logcat writer and VPN.
 */
package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.mas.sdk.config.MasSchedulerType;
import com.galvilio.mas.sdk.config.NativeBypassBehaviour;
import com.galvilio.mas.sdk.config.SingleStreamConfig;
import java.util.List;
import java.util.Map;

/**
 * Control of the MAS service.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface IMasService extends IInterface {
    void registerCallback(IMasServiceCallback cb) throws RemoteException;
    void unregisterCallback(IMasServiceCallback cb) throws RemoteException;
    MasServiceState getMasServiceState() throws RemoteException;
    MasServiceConnectivityState getMasServiceConnectivityState() throws RemoteException;
    String getWifiMasServer() throws RemoteException;
    String getMobileMasServer() throws RemoteException;
    List<String> getTunnelIPv4Addresses() throws RemoteException;
    List<String> getTunnelIPv6Addresses() throws RemoteException;
    void setMasServiceConfig(byte[] config) throws RemoteException;
    boolean setMasMobileBehaviour(MasMobileBehaviour behaviour) throws RemoteException;
    boolean setDefaultScheduler(MasSchedulerType sched) throws RemoteException;
    boolean setSingleStreamConfig(SingleStreamConfig config) throws RemoteException;
    boolean setNativeBypassBehaviour(NativeBypassBehaviour behaviour) throws RemoteException;
    boolean wakeUpMasService() throws RemoteException;
    boolean checkConnectivity() throws RemoteException;
    IMasServiceQuality getQualityInterface() throws RemoteException;
    IMasTrafficStats getMasTrafficStatsInterface() throws RemoteException;
    ISystemTrafficStats getSystemTrafficStatsInterface() throws RemoteException;
    ILogcatWriter getLogcatWriterInterface() throws RemoteException;
    IMasVpnService getVpnInterface() throws RemoteException;
    /**
     * Returned as a raw Map, so its keys and values carry no type here.
     */
    Map getDebugInfo() throws RemoteException;
    void loadConfigData(String configData) throws RemoteException;

    abstract class Stub extends Binder implements IMasService {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasService";

        public Stub() {
            // Without this registration queryLocalInterface finds nothing, and asInterface returns
            // null even for this object's own binder.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static IMasService asInterface(IBinder binder) {
            // A binder from another process, or one registered under a different descriptor, gives
            // null from queryLocalInterface, so callers get null rather than a proxy.
            return (binder == null) ? null : (IMasService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub extends Binder, so it is its own binder.
            return this;
        }
    }
}
