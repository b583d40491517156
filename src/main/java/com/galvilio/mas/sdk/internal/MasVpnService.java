package com.galvilio.mas.sdk.internal;

import android.content.Context;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;

import com.galvilio.mas.sdk.IMasVpnService;
import com.galvilio.mas.sdk.IMasVpnServiceCallback;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasServiceMode;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The VpnService under the MAS service. In Vpn mode it holds the tun interface: it is established
 * with the tunnel and DNS addresses the MAS server gave, and handed to the MAS client, while the
 * controller wants the tunnel; in Virtual mode there is none.
 */
public abstract class MasVpnService extends VpnService {
    private static final String TAG = MasVpnService.class.getName();

    private static final int TUN_MTU = 1400;

    protected ServiceWorker serviceWorker;
    protected MasClientController clientController;
    protected MasConfig serviceMasConfig;

    /** The tun interface; null while there is none. */
    private ParcelFileDescriptor tunIface = null;
    private boolean tunnelWanted = false;

    private final RemoteCallbackList<IMasVpnServiceCallback> vpnCallbacks = new RemoteCallbackList<>();

    private final IMasVpnService.Stub vpnBinder = new IMasVpnService.Stub() {
        @Override
        public void registerCallback(IMasVpnServiceCallback cb) {
            if (cb != null) {
                vpnCallbacks.register(cb);
            }
        }

        @Override
        public void unregisterCallback(IMasVpnServiceCallback cb) {
            if (cb != null) {
                vpnCallbacks.unregister(cb);
            }
        }
    };

    /**
     * @return Whether the user has allowed this app's VPN, so that it can start without asking
     */
    public static boolean willStartVpn(Context context) {
        return VpnService.prepare(context) == null;
    }

    protected IBinder getVpnBinder() {
        return vpnBinder;
    }

    protected synchronized boolean isVpnEnabled() {
        return tunIface != null;
    }

    protected void startVpnService() {
        checkInterfaceState();
    }

    protected void masServiceStateRunning() {
        checkInterfaceState();
    }

    protected void desiredTunnelStateChanged(boolean enableTunnel) {
        synchronized (this) {
            tunnelWanted = enableTunnel;
        }
        checkInterfaceState();
    }

    /**
     * The tunnel or DNS addresses changed: an established interface is built again with them.
     */
    protected synchronized void updateVpnAddresses() {
        if (tunIface != null) {
            closeTunIface();
        }
        checkInterfaceState();
    }

    protected void wifiIdsChanged(String ssid, String bssid) {
        Logger.d(TAG, "Wi-Fi changed to " + ssid + " (" + bssid + ")");
    }

    /**
     * Establishes or closes the tun interface to match the wanted tunnel state, in Vpn mode.
     */
    protected synchronized void checkInterfaceState() {
        if (serviceMasConfig == null || serviceMasConfig.masServiceMode != MasServiceMode.Vpn
                || clientController == null) {
            return;
        }
        if (tunnelWanted && tunIface == null) {
            establishTunIface();
        } else if (!tunnelWanted && tunIface != null) {
            closeTunIface();
        }
    }

    private void establishTunIface() {
        List<InetAddress> addrs = new ArrayList<>();
        addrs.addAll(clientController.getTunnelIPv4Addrs());
        addrs.addAll(clientController.getTunnelIPv6Addrs());
        if (addrs.isEmpty()) {
            Logger.d(TAG, "No tunnel addresses yet; not establishing the VPN");
            return;
        }

        Builder builder = new Builder().setSession("MAS").setMtu(TUN_MTU);
        for (InetAddress addr : addrs) {
            boolean v4 = addr instanceof Inet4Address;
            builder.addAddress(addr, v4 ? 32 : 128);
            builder.addRoute(v4 ? "0.0.0.0" : "::", 0);
        }
        List<InetSocketAddress> dns = new ArrayList<>(clientController.getDnsIPv4Addrs());
        dns.addAll(clientController.getDnsIPv6Addrs());
        for (InetSocketAddress server : dns) {
            builder.addDnsServer(server.getAddress());
        }

        tunIface = builder.establish();
        if (tunIface == null) {
            Logger.e(TAG, "The VPN could not be established (not allowed by the user)");
            return;
        }
        clientController.initializeTunIface(addrs, tunIface.getFileDescriptor(), TUN_MTU);
    }

    private void closeTunIface() {
        clientController.closeTunIface();
        try {
            tunIface.close();
        } catch (IOException e) {
            Logger.e(TAG, "Closing the tun interface failed: " + e);
        }
        tunIface = null;
    }
}
