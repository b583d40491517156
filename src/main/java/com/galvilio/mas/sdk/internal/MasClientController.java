/*
 * Runs and supervises a native MAS client thread, driving it over a local control socket. start()
 * builds a standalone config and a server selector, launches the thread, and then starts the
 * power, interface, signal and network-access monitors, whose callbacks feed back into the
 * controller. Most control messages go through sendMessage, which queues them until the socket
 * connects. On connect, the queue is flushed and certificates, connection methods and interface
 * states are sent again. State reported back through MasClientState drives updateMasClientState
 * and checkHiPri, which re-derive tunnel, selection and HiPri decisions from current state each
 * time. Analytics events, debug info and protected no-op hooks read the same shared fields.
 */
package com.galvilio.mas.sdk.internal;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.RemoteException;
import androidx.annotation.VisibleForTesting;
import android.telephony.TelephonyManager;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServicePermissionsHandler;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.mas.sdk.config.MasSchedulerType;
import com.galvilio.mas.sdk.config.MasServiceMode;
import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.mas.sdk.config.NativeBypassBehaviour;
import com.galvilio.mas.sdk.config.SeamlessConfig;
import com.galvilio.mas.sdk.config.SingleStreamConfig;
import com.galvilio.mas.sdk.internal.analytics.AnalyticsUploader;
import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.device.InterfaceState;
import com.galvilio.ncp.web.client.auto.events.la.config.MasConfigChange;
import com.galvilio.ncp.web.client.auto.events.la.connectivity.MasServer;
import com.galvilio.ncp.web.client.auto.events.la.network.Traffic;
import com.galvilio.ncp.web.client.auto.types.la.EncryptionMode;
import com.galvilio.ncp.web.client.auto.types.la.NetworkConnectionMethod;
import com.galvilio.ncp.web.client.auto.types.la.SchedulerType;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.StringPair;
import com.galvilio.protocol.auto.ctrl.LoadConfig;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.ctrl.mas.ClearMasFlowRules;
import com.galvilio.protocol.auto.ctrl.mas.CloseTunIface;
import com.galvilio.protocol.auto.ctrl.mas.DisableMasIface;
import com.galvilio.protocol.auto.ctrl.mas.EnableMasIface;
import com.galvilio.protocol.auto.ctrl.mas.GetMasClientInfo;
import com.galvilio.protocol.auto.ctrl.mas.IfacePropUpdate;
import com.galvilio.protocol.auto.ctrl.mas.InitializeTunIface;
import com.galvilio.protocol.auto.ctrl.mas.MasClientInfoResp;
import com.galvilio.protocol.auto.ctrl.mas.SetDefaultMasScheduler;
import com.galvilio.protocol.auto.ctrl.mas.SetMasIfaceConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetMultiPathSchedulerConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetNativeBypass;
import com.galvilio.protocol.auto.ctrl.mas.SetSeamlessSchedulerBaseConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetSeamlessSchedulerConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetThresholdSeamlessSchedulerConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetTunIfaceEnabled;
import com.galvilio.protocol.auto.ctrl.mas.SetupSsl;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.MasClientStandAloneConfig;
import com.galvilio.protocol.auto.mas.MultiPathSchedulerConfig;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.auto.mas.TunnelInterfaceType;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;
import com.galvilio.protocol.ctrl.SimpleBlockingRequest;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.quality.QNS;
import com.galvilio.quality.QualityCriteria;
import com.galvilio.service.InterfaceStateMonitor;
import com.galvilio.service.NetworkAccessMonitor;
import com.galvilio.service.NetworkManager;
import com.galvilio.service.PowerStateMonitor;
import com.galvilio.service.SignalMonitor;
import com.galvilio.service.hipri.HiPriLock;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.TrafficStatsDataPoint;
import com.galvilio.utilities.ClientInfoManager;
import com.galvilio.utilities.InetUtils;
import com.galvilio.utilities.PermissionsHelper;
import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.StringUtils;
import com.galvilio.utilities.logger.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.InvalidParameterException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Starts, stops, and manages an MAS Client thread.
 */
public class MasClientController {
    private static final String TAG = MasClientController.class.getCanonicalName();

    /**
     * The directory (relative to the context files dir) used by the MAS client runner.
     */
    public static final String MAS_CLIENT_RUNNER_DIR = "mas";

    /**
     * Socket names are joined to the runner directory. The controller's own SocketMessageManager
     * listens at dataDir + "/" + CTRL_CLIENT_SOCK_NAME, which is also the name handed to the
     * client as its control client socket. Blocking info requests connect to dataDir + "/" +
     * CTRL_SERVER_SOCK_NAME. TUN_SERVER_SOCK_NAME is passed to the client only in Virtual service
     * mode.
     */
    public static final String CTRL_SERVER_SOCK_NAME = "s";
    public static final String TUN_SERVER_SOCK_NAME = "t";
    private static final String CTRL_CLIENT_SOCK_NAME = "c";
    /**
     * MAS_CLIENT_RESTART_DELAY is the wait in ms before restarting the client after a recoverable
     * runner failure while some interface is connected. WIFI_LINK_SLOW_TIMEOUT is how long in ms
     * one slow Wi-Fi report keeps HiPri under WhenWiFiPoor; each further report restarts it.
     */
    private static final int MAS_CLIENT_RESTART_DELAY = 1000;
    private static final int WIFI_LINK_SLOW_TIMEOUT = 30000;
    /**
     * Retry settings used when fetching certificates.
     */
    private final static int FETCH_CERT_INITIAL_RETRY_DELAY = 1000; // in ms
    /**
     * The three fetch values are handed to the CertManager constructor in start(), in the order
     * initial delay, multiplier, maximum interval; 1800000 ms equals 30 minutes.
     */
    private final static double FETCH_CERT_BACKOFF_MULTIPLIER = 2; // exponential back off multiplier
    private final static int FETCH_CERT_MAX_RETRY_INTERVAL = 1800000; // in ms

    /**
     * Good WiFi criteria. If current WiFi quality metrics and score match this criteria, the link is considered
     * good enough to avoid enabling mobile.
     */
    private static final int GOOD_WIFI_CRITERIA_LATENCY = 300; // ms latency less than or equal to 300 ms is okay
    private static final int GOOD_WIFI_CRITERIA_JITTER = 45; // ms jitter less than or equal to 45 ms is okay
    private static final int GOOD_WIFI_CRITERIA_PACKET_LOSS = 5; // MAC packet loss less than or equal to 5% is okay
    private static final int GOOD_WIFI_CRITERIA_QNS = 35; // QNS score greater than or equal to 35 is okay. There are no
                                                          // criteria for MOS WEB/VOIP/Video.

    /**
     * Date format used for the device time in debug info.
     */
    private static final SimpleDateFormat diagDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    /**
     * Host ID written into the standalone config and into every message built here that carries
     * one (SetupSsl, scheduler configs, native bypass, SetMasIfaceConfig, EnableMasIface,
     * DisableMasIface). It is static and not final, so a change applies to every controller in the
     * process.
     */
    public static short MAS_HOST_ID = 0;
    /**
     * Set at the end of a successful start() and cleared at the end of stop(). The public setters
     * read it under the object lock and return false while it is false.
     */
    private boolean isStarted = false;
    private final ServiceWorker serviceWorker;
    private final Context context;
    private final NetworkManager networkManager;
    private final HiPriLock hiPriLock;
    private final NetworkStatsManager networkStatsManager;
    private final TelephonyManager telephonyManager;
    private final ClientInfoManager clientInfo;
    /**
     * Created in start(), so checkHiPri, sendCerts, updateMasClientState and getDebugInfo depend
     * on start() having run before they reach it.
     */
    private CertManager certManager = null;
    private final MasClientState masClientState;
    private final InterfaceRouteManager interfaceRouteManager;
    private final SocketMessageManager socketMessageManager;
    private final PowerStateMonitor powerStateMonitor;
    private final InterfaceStateMonitor interfaceStateMonitor;
    private final NetworkAccessMonitor networkAccessMonitor;
    private final SignalMonitor signalMonitor;
    private MasClientThread masClientThread = null;
    private MasConfig masConfig = null;
    private String dataDir = null;
    /**
     * Last map handed to setMasIfaceConfigs, i.e. what the client was last told to use per
     * interface. New lists are compared against it so only changed interfaces are sent. start()
     * resets it to empty so the first selection is sent in full.
     */
    private Map<InterfaceType, List<ConnectionMethod>> connectionMethods = new HashMap<>();
    /**
     * Last enable (true) or disable (false) sent per interface by configureMasIface. A missing key
     * means nothing was sent yet, so the first call for an interface on API 21+ always sends.
     */
    private Map<InterfaceType, Boolean> desiredMasIfaceState = new HashMap<>();
    /**
     * Interfaces judged failed by updateFailedIfaces. hasFailedIfaces reads it, and the DNS
     * selector's shouldFailDnsServer returns that answer.
     */
    private Map<InterfaceType, Boolean> ifaceFailed = new HashMap<>();
    /**
     * TRUE after a Connected report and FALSE after a Disconnected one. A Disconnected report only
     * counts as a failure when there is no entry yet or the entry is TRUE.
     */
    private Map<InterfaceType, Boolean> ifaceHadConnection = new HashMap<>();
    /**
     * Set by start() when MasServicePermissionsHandler reports missing permissions, and cleared
     * when they are present. socketConnected reads it to decide whether to configure the client at
     * all.
     */
    private boolean disableOnCtrlSockConnect = false;
    /**
     * Set when a recoverable runner failure happens with no interface connected. The next
     * connectivityChanged that reports connectivity clears it and restarts the client.
     */
    private boolean restartWhenHasConnectivity = false;
    /**
     * Set by sendCerts only after sendMessage returns true, which also happens when SetupSsl was
     * merely queued.
     */
    private boolean certsHaveBeenSent = false;
    /**
     * Desired tunnel state last decided by enableTunnel or disableTunnel. It makes
     * desiredTunnelStateChanged fire only when the decision flips, not on every call.
     */
    private boolean desiredTunnelStateEnabled = false;
    /**
     * Result of the last SetNativeBypass send. configureNativeBypass uses it to skip resending a
     * Disabled setup that was already accepted.
     */
    private boolean nativeBypassConfigured = false;
    /**
     * Count of registered quality listeners, including the one held while the behaviour is
     * WhenWiFiPoor. It is guarded by the masClientState monitor rather than by this object.
     */
    private int qualityListenerCount = 0;
    /**
     * Null until setMasMobileBehaviour runs at the end of start(). While it is null, none of the
     * behaviour terms in checkHiPri match.
     */
    private MasMobileBehaviour masMobileBehaviour = null;
    /**
     * Starts true, so WhenWiFiPoor does not treat Wi-Fi as poor before the first quality report
     * arrives. Only checkWiFiQuality changes it.
     */
    private boolean isWiFiGood = true;
    /**
     * MatchAll criteria built from the GOOD_WIFI constants plus three -1 values. checkWiFiQuality
     * checks it through QNS.isGoodEnough on each Wi-Fi quality update.
     */
    private QualityCriteria goodWiFiCriteria = new QualityCriteria(QualityCriteria.MatchType.MatchAll,
            GOOD_WIFI_CRITERIA_LATENCY, GOOD_WIFI_CRITERIA_JITTER, GOOD_WIFI_CRITERIA_PACKET_LOSS, GOOD_WIFI_CRITERIA_QNS,
            -1, -1, -1);
    /**
     * Chosen in start(): a DNS-based selector when masServerName is non-empty, otherwise a static
     * one. Every use goes through getMasSelector.
     */
    private MasSelector masSelector = null;
    private AnalyticsUploader analyticsUploader = null;

    /**
     * Tunnel and DNS addresses from the latest remote host config, split by family. Each update
     * assigns new lists instead of editing these, so a list returned earlier by a getter keeps its
     * old contents.
     */
    private List<Inet4Address> tunnelV4Addrs = new ArrayList<>();
    private List<InetSocketAddress> dnsV4Addrs = new ArrayList<>();
    private List<Inet6Address> tunnelV6Addrs = new ArrayList<>();
    private List<InetSocketAddress> dnsV6Addrs = new ArrayList<>();

    /**
     * Messages that sendMessage could not deliver, because there was no client thread or no
     * connected socket. The list is also the lock for that check and for the flush in
     * socketConnected. Entries stay queued across stop and restart until a socket connects.
     */
    private List<MessageAndFd> pendingMessages = new ArrayList<>();

    /**
     * A queued message and the file descriptor to send along with it.
     */
    static class MessageAndFd {
        /**
         * fd may be null; when present it travels with msg to socketMessageManager.send, as
         * InitializeTunIface does with the tunnel descriptor.
         */
        final Message msg;
        final FileDescriptor fd;

        MessageAndFd(Message msg, FileDescriptor fd) {
            this.msg = msg;
            this.fd = fd;
        }
    }

    /**
     * Scheduled by updateMasClientState for the grace period when the network is reachable but MAS
     * is not connected. When it runs, disableTunnel rechecks the MAS connection first. It is
     * cancelled on MAS connection, on loss of connectivity and in stop().
     */
    private final ScheduledRunnable masClientDisabler;

    /**
     * A scheduled runnable that retries the MasSelector if MAS is not connected over any interface.
     */
    private final ScheduledRunnable masSelectorRetrier;

    /**
     * A scheduled runnable that is (re)scheduled when the Wi-Fi link is reported slow. While it is scheduled,
     * the WhenWiFiPoor mobile behaviour keeps the HiPri lock.
     */
    private final ScheduledRunnable wifiLinkSlowTimeout;

    /**
     * Called when the MasSelector has finished selecting a MAS server.
     */
    private final MasSelectorCallback masSelectorCallback = new MasSelectorCallback() {
        @Override
        public void masSelectorDone() {
            // Runs after each selection pass. The server event is written first so analytics
            // record what the pass produced. With no connection methods the next pass is tried
            // after nextMasServerDelay seconds (e.g. 15 gives 15000 ms); otherwise the methods are
            // filtered and sent.
            writeMasServerEvent();
            if(!getMasSelector().hasConnMethods())
                masSelectorRetrier.schedule(masConfig.nextMasServerDelay * 1000, true);
            else applySelectedConnMethods();
        }
    };

    /**
     * Applies the currently selected MAS connection methods.
     */
    private void applySelectedConnMethods(){
        // Called from the selector callback and from connectivity and network-access changes. Each
        // call re-filters the selector's methods against current addresses and access, and
        // setMasIfaceConfigs sends nothing for interfaces whose list is unchanged.
        setMasIfaceConfigs(getSelectedConnMethods());
    }

    /**
     * Returns the MAS connection methods we should use, given the MAS connection methods
     * for the MAS server (which those come from), as well as the current network interfaces.
     * @return The selected MAS connection methods that should be used.
     */
    Map<InterfaceType, List<ConnectionMethod>> getSelectedConnMethods(){
        // First initiate connection methods.
        Map<InterfaceType, List<ConnectionMethod>> rv = new HashMap<>();
        // Both keys are seeded with empty lists and none is removed, so the result always holds
        // WiFi and Mobile. An empty list makes setMasIfaceConfigs reconfigure an interface with no
        // methods when it previously had some.
        rv.put(InterfaceType.WiFi, new ArrayList<ConnectionMethod>());
        rv.put(InterfaceType.Mobile, new ArrayList<ConnectionMethod>());

        Map<InterfaceType, List<ConnectionMethod>> conns = getMasSelector().getConnMethods();

        // Both lists stay empty on this path, which withdraws every method from the client until
        // access is allowed again.
        if (!getNetworkAccessMonitor().isNetworkAccessAllowed()) {
            // No network access means no IP addresses, thus this is basically the same.
            Logger.v(TAG, "Network access not allowed; Removing all connection methods");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before API 21 only IPv4 connection methods are used.
            for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry : conns.entrySet()){
                InterfaceType iface = entry.getKey();
                List<ConnectionMethod> connMethods = entry.getValue();
                if(connMethods != null && ! connMethods.isEmpty()){
                    for(ConnectionMethod connMethod : connMethods){
                        // The interface's own addresses are not consulted on this path; matching
                        // methods keep the selector's order.
                        if (connMethod.getAddress() instanceof Inet4Address) {
                            rv.get(iface).add(connMethod);
                        }
                    }
                }
            }
        } else {
            for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry : conns.entrySet()){
                // Try to prefer IPv4 on every interface, then IPv6
                InterfaceType iface = entry.getKey();
                List<ConnectionMethod> connMethods = entry.getValue();
                if(connMethods != null && ! connMethods.isEmpty()) {
                    // A null address set means the interface has no addresses, so its list stays
                    // empty. Otherwise the two flags record which address families the interface
                    // has.
                    Set<InetAddress> ips = getInterfaceStateMonitor().getIfaceAddrs(iface);
                    if(ips != null) {
                        boolean ifaceHasV4 = false;
                        boolean ifaceHasV6 = false;

                        for (InetAddress ip : ips) {
                            if (ip instanceof Inet4Address) {
                                ifaceHasV4 = true;
                            } else if (ip instanceof Inet6Address) {
                                ifaceHasV6 = true;
                            }
                        }

                        Logger.d(TAG, iface.toString() + " interface; ifaceHasV4: " + ((ifaceHasV4) ? "true" : "false") +
                                "; ifaceHasV6: " + ((ifaceHasV6) ? "true" : "false") +
                                "; potential connection methods: " + formatConnMethods(connMethods));

                        if (ifaceHasV4) {
                            for (ConnectionMethod connMethod : connMethods) {
                                if (connMethod.getAddress() instanceof Inet4Address) {
                                    Logger.d(TAG, "Adding connection method to " + iface.toString() + " interface: " +
                                            formatConnMethod(connMethod));
                                    rv.get(iface).add(connMethod);
                                }
                            }
                        }

                        // IPv6 methods are added only when the interface lacks IPv4 or the IPv4
                        // pass found nothing, so one interface's list never mixes both families.
                        if (ifaceHasV6 && (!ifaceHasV4 || rv.get(iface).isEmpty())) {
                            for (ConnectionMethod connMethod : connMethods) {
                                if (connMethod.getAddress() instanceof Inet6Address) {
                                    Logger.d(TAG, "Adding connection method to " + iface.toString() + " interface: " +
                                            formatConnMethod(connMethod));
                                    rv.get(iface).add(connMethod);
                                }
                            }
                        }
                    }
                }
            }
        }

        return rv;
    }

    /**
     * Creates the monitors, the control socket manager and the MAS client state handling.
     *
     * @param context       The context to use.
     * @param serviceWorker The worker the scheduled tasks run on.
     * @param clientInfo    Client information used for debug info.
     */
    public MasClientController(Context context, ServiceWorker serviceWorker, final ClientInfoManager clientInfo) {
        this.context = context;
        this.serviceWorker = serviceWorker;
        this.clientInfo = clientInfo;

        // The HiPri lock comes from this controller's own NetworkManager. checkHiPri acquires it,
        // and every release goes through releaseHiPri.
        this.networkManager = new NetworkManager(context);
        hiPriLock = networkManager.getHiPriMaintainer().createHiPriLock();
        // Both services are fetched only on API 23 and later, and either may be null afterwards.
        // writeNetworkTrafficEvent checks both before reading data usage, and the getters pass
        // null through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);

            if (networkStatsManager == null)
                Logger.e(TAG, "Could not initialize networkStatsManager");

            this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null)
                Logger.e(TAG, "Could not initialize telephonyManager");
        } else {
            this.networkStatsManager = null;
            this.telephonyManager = null;
            Logger.w(TAG, "Build version " + Build.VERSION.SDK_INT + " is too low to initialize networkStatsManager and telephonyManager for reading data usage");
        }

        // Links the client's control connection to the controller: a connect restores everything
        // the client must know, and a disconnect stops the controller.
        socketMessageManager = new SocketMessageManager() {
            @Override
            public void socketConnected() {
                Logger.d(TAG, "Control socket connected");
                // Subscriptions start before the queue is flushed, and the flush comes before the
                // steps below. Queued messages therefore reach the client ahead of the
                // certificates and connection methods sent on this connect.
                masClientState.setCtrlSockConnected(true);
                masClientState.startSubscriptions(socketMessageManager);

                // Send any queued messages we couldn't send before we were connected.
                synchronized (pendingMessages) {
                    for (MessageAndFd msgAndFd : pendingMessages) {
                        Logger.d(TAG, "Sending queued '" + msgAndFd.msg.getClass().getSimpleName() + "' message");
                        socketMessageManager.send(msgAndFd.msg, msgAndFd.fd);
                    }

                    pendingMessages.clear();
                }

                // Without permissions only the tunnel is disabled. Returning here skips quality
                // subscriptions, HiPri, certificates and connection methods for this connection.
                if (disableOnCtrlSockConnect) {
                    disableTunnel();
                    return;
                }

                // If subscriptions to quality changes, enable them.
                synchronized (masClientState) {
                    // Uses the same masClientState monitor as masQualityListenerAdded and
                    // masQualityListenerRemoved, so a count change cannot interleave with
                    // restarting subscriptions on the new socket.
                    if (qualityListenerCount > 0) {
                        masClientState.startQualitySubscriptions(socketMessageManager);
                    }
                }

                // HiPri is rechecked here because checkHiPri returns early while the socket is
                // disconnected. sendCerts sends only if no SetupSsl was accepted since this client
                // started.
                checkHiPri();
                sendCerts();

                // Clearing the stored map and interface states first makes every entry differ, so
                // the current methods and interface states are sent again to the newly connected
                // client.
                if (hasConnectionMethod()) {
                    Map<InterfaceType, List<ConnectionMethod>> currentConnMethods = connectionMethods;
                    connectionMethods = new HashMap<>();
                    desiredMasIfaceState.clear();
                    setMasIfaceConfigs(currentConnMethods);
                }
            }

            @Override
            public void socketDisconnected() {
                // A disconnect that arrives while masClientThread is null is ignored. One example
                // is the wait for connectivity after a recoverable failure, so that wait does not
                // turn into a full stop.
                if (masClientThread == null) {
                    Logger.d(TAG, "Control socket disconnected, but masClientThread is not running, ignoring");
                    return;
                }

                Logger.d(TAG, "Control socket disconnected");
                masClientState.setCtrlSockConnected(false);
                stop();
            }
        };

        powerStateMonitor = new PowerStateMonitor(context, serviceWorker);

        // checkInterfaceState and wifiIdsChanged are forwarded to the protected hooks, and
        // airplaneModeChanged has no effect.
        InterfaceStateMonitor.InterfaceStateListener interfaceStateListener = new InterfaceStateMonitor.InterfaceStateListener() {
            @Override
            public void checkInterfaceState() {
                MasClientController.this.checkInterfaceState();
            }

            @Override
            public void connectivityChanged(InterfaceType interfaceType, boolean hasConnectivity) {
                // Order matters: data usage is sampled first, then HiPri and MAS state are
                // re-evaluated, the interface event is written and methods are re-filtered for the
                // new addresses. The pending restart after a recoverable failure comes last, and
                // only when this change reports connectivity.
                writeNetworkTrafficEvent();
                checkHiPri();
                updateMasClientState();
                writeInterfaceStateEvent(interfaceType);
                applySelectedConnMethods();

                if (hasConnectivity && restartWhenHasConnectivity) {
                    Logger.d(TAG, "We have network connectivity now, restarting masClientThread to fix recoverable error");
                    restartWhenHasConnectivity = false;
                    startMasClient();
                }
            }

            @Override
            public void airplaneModeChanged(boolean airplaneModeEnabled) {

            }

            @Override
            public void defaultInterfaceChanged(InterfaceType interfaceType) {
                // Resends native bypass with the current behaviour, bound to the new default
                // interface. This is also how a bypass whose earlier send failed gets another
                // attempt.
                configureNativeBypass(masConfig.nativeBypassBehaviour, interfaceType);
            }

            @Override
            public void wifiIdsChanged(String ssid, String bssid) {
                MasClientController.this.wifiIdsChanged(ssid, bssid);
            }
        };

        interfaceStateMonitor = new InterfaceStateMonitor(context, serviceWorker, powerStateMonitor);
        interfaceStateMonitor.registerListener(interfaceStateListener);

        signalMonitor = new SignalMonitor(context, serviceWorker) {
            @Override
            public void wifiRssiChanged(int wifiRssi) {
                // Signal changes go out as one-entry IfacePropUpdate messages indexed by interface
                // ordinal. RSSI is narrowed to short and GSM strength to byte, so an out-of-range
                // value keeps only its low bits.
                IfacePropUpdate.IfaceProperties ifaceProperties = new IfacePropUpdate.IfaceProperties();
                ifaceProperties.setWifiRssi((short)wifiRssi);
                sendPhysicalQualityUpdate(InterfaceType.WiFi, ifaceProperties);
            }

            @Override
            public void mobileSignalStrengthChanged( int gsmSignalStrength) {
                IfacePropUpdate.IfaceProperties ifaceProperties = new IfacePropUpdate.IfaceProperties();
                ifaceProperties.setGsmSignalStrength((byte)gsmSignalStrength);
                sendPhysicalQualityUpdate(InterfaceType.Mobile, ifaceProperties);
                // Each mobile strength change also resends the current Wi-Fi RSSI through
                // wifiRssiChanged.
                wifiRssiChanged(getWifiRssi());
            }
        };

        // Built on the interface and power monitors. A change in access reruns HiPri, MAS state
        // and the method filter, since getSelectedConnMethods empties every list while access is
        // disallowed.
        networkAccessMonitor = new NetworkAccessMonitor(interfaceStateMonitor, powerStateMonitor);
        networkAccessMonitor.registerListener(new NetworkAccessMonitor.NetworkAccessListener() {
            @Override
            public void networkAccessChanged() {
                Logger.d(TAG, "Network access changed; checking HiPri and updating masClient state");
                checkHiPri();
                updateMasClientState();
                applySelectedConnMethods();
            }
        });

        // Per-address routes are used only below API 21; from API 21 the messages bind to a
        // network instead.
        interfaceRouteManager = new InterfaceRouteManager(networkManager);

        // Tunnel activity and outgoing-packet changes feed checkHiPri. Interface state reports
        // feed failure tracking and updateMasClientState. The remaining callbacks forward to the
        // protected hooks, with a Wi-Fi quality check inserted first.
        masClientState = new MasClientState() {
            @Override
            protected void isTunnelActiveChanged(boolean isTunnelActive) {
                checkHiPri();
            }

            @Override
            protected void hasRecentOutgoingPacketsChanged(boolean hasRecentOutgoingPackets) {
                checkHiPri();
            }

            @Override
            protected void ifaceStateUpdated(InterfaceType interfaceType, IfaceState ifaceState) {
                // Only Wi-Fi state changes trigger checkHiPri here, because
                // isWifiUpButNotConnectedToMAS in checkHiPri reads Wi-Fi's MAS status.
                if (interfaceType.equals(InterfaceType.WiFi)) {
                    checkHiPri();
                }

                updateFailedIfaces(interfaceType, ifaceState);

                updateMasClientState();
            }

            @Override
            protected void masServiceStateUpdated(MasServiceState state) {
                MasClientController.this.masServiceStateUpdated(state);
            }

            @Override
            protected void masConnectivityStateUpdated(MasServiceConnectivityState masConnectivityState) {
                MasClientController.this.masConnectivityStateUpdated(masConnectivityState);
            }

            @Override
            protected void masQualityUpdated(Map<InterfaceType, IfaceQuality> ifaceQuality) {
                IfaceQuality wifiQuality = ifaceQuality.get(InterfaceType.WiFi);

                // A quality map without a Wi-Fi entry leaves isWiFiGood unchanged; the hook still
                // receives the whole map.
                if (wifiQuality != null) {
                    checkWiFiQuality(wifiQuality);
                }

                MasClientController.this.masQualityUpdated(ifaceQuality);
            }

            @Override
            protected void masSeamlessReplicatingUpdated(boolean seamlessIsReplicating) {
                MasClientController.this.masSeamlessReplicatingUpdated(seamlessIsReplicating);
            }

            @Override
            protected void masSeamlessSelectedIfaceUpdated(InterfaceType interfaceType) {
                MasClientController.this.masSeamlessSelectedIfaceUpdated(interfaceType);
            }

            @Override
            protected void masLinkSlow(InterfaceType interfaceType) {
                // Only Wi-Fi reports count, and only under WhenWiFiPoor. Each report restarts the
                // 30000 ms timer, but HiPri is checked only when no timer was pending, since a
                // pending timer already holds the lock in this mode. Example: reports at 0 s and
                // 20 s run checkHiPri once and keep the timer running until 50 s.
                if (!InterfaceType.WiFi.equals(interfaceType))
                    return;

                synchronized (MasClientController.this) {
                    if (!MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour))
                        return;

                    boolean scheduled = wifiLinkSlowTimeout.isScheduled();

                    wifiLinkSlowTimeout.cancel();
                    wifiLinkSlowTimeout.schedule(WIFI_LINK_SLOW_TIMEOUT, true);

                    if (!scheduled) {
                        Logger.d(TAG, "Wi-Fi became slower than expected; Checking HiPri; Will check again in " +
                                WIFI_LINK_SLOW_TIMEOUT + "ms");
                        checkHiPri();
                    }
                }
            }

            @Override
            protected void masRemoteHostConfigUpdated(List<InetAddress> tunAddrs, List<InetSocketAddress> dnsAddrs) {
                List<Inet4Address> tmpTunIp4Addrs = new ArrayList<>();
                List<InetSocketAddress> tmpDnsIp4Addrs = new ArrayList<>();
                List<Inet6Address> tmpTunIp6Addrs = new ArrayList<>();
                List<InetSocketAddress> tmpDnsIp6Addrs = new ArrayList<>();

                // Addresses are sorted into temporary lists, and the fields are assigned only
                // after both loops, so each field is replaced by a complete list. Entries that are
                // neither IPv4 nor IPv6 are logged and dropped.
                for (InetAddress tunAddr : tunAddrs) {
                    if (tunAddr instanceof Inet4Address) {
                        tmpTunIp4Addrs.add((Inet4Address)tunAddr);
                    }
                    else if (tunAddr instanceof Inet6Address) {
                        tmpTunIp6Addrs.add((Inet6Address)tunAddr);
                    }
                    else {
                        Logger.e(TAG, "Skipping non-IPv4/6 IP address in RemoteHostConfig update: " + tunAddr);
                    }
                }

                for (InetSocketAddress dnsAddr : dnsAddrs) {
                    InetAddress tmp = dnsAddr.getAddress();
                    if (tmp instanceof Inet4Address) {
                        tmpDnsIp4Addrs.add(dnsAddr);
                    }
                    else if (tmp instanceof Inet6Address) {
                        tmpDnsIp6Addrs.add(dnsAddr);
                    }
                    else {
                        Logger.e(TAG, "Skipping non-IPv4/6 DNS address in RemoteHostConfig update: " + tmp);
                    }
                }

                tunnelV4Addrs = tmpTunIp4Addrs;
                tunnelV6Addrs = tmpTunIp6Addrs;
                dnsV4Addrs = tmpDnsIp4Addrs;
                dnsV6Addrs = tmpDnsIp6Addrs;

                // The subclass hook runs before the analytics event, and both read the newly
                // assigned fields.
                masAddressesUpdated();
                writeMasServerEvent();
            }

            @Override
            protected void trafficStatsUpdated(TrafficStatsDataPoint tsDataPoint) {
                MasClientController.this.trafficStatsUpdated(tsDataPoint);
            }
        };

        masClientDisabler = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                disableTunnel();
            }
        };

        masSelectorRetrier = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                // If we aren't connected yet, try the next server
                if (!isMasConnectedOverMobile() && !isMasConnectedOverWifi()) getMasSelector().startSelectNextServer();
            }
        };

        // Runs under the controller lock, the same lock masLinkSlow holds while rescheduling, so a
        // new slow report and this expiry check do not interleave.
        wifiLinkSlowTimeout = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                synchronized (MasClientController.this) {
                    Logger.d(TAG, "Wi-Fi link slow timer expired; Checking HiPri");
                    checkHiPri();
                }
            }
        };
    }

    /**
     * Both calls delegate to MasClientState with the current socket manager; the data points
     * arrive through trafficStatsUpdated.
     */
    public void startTrafficStatsSubscription() {
        masClientState.startTrafficStatsSubscription(socketMessageManager);
    }

    public void stopTrafficStatsSubscription() {
        masClientState.stopTrafficStatsSubscription(socketMessageManager);
    }

    /**
     * Used only to report default scheduler changes. Analytics events are written through the
     * static AnalyticsUploader.analyticsWriteEvent and do not need this instance.
     */
    void setAnalyticsUploader(AnalyticsUploader uploader) {
        analyticsUploader = uploader;
    }

    NetworkManager getNetworkManager() {
        return networkManager;
    }

    NetworkStatsManager getNetworkStatsManager() {
        return networkStatsManager;
    }

    TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * Starts this instance of the MAS client. If it was already started before, it will do nothing.
     *
     * @param context                       The context used to start the MAS client.
     * @param masConfig                     The MAS configuration to use.
     * @throws IOException                  The MAS dataDir is inaccessible or unable to be created.
     */
   synchronized void start(Context context, MasConfig masConfig)
            throws NullPointerException, IllegalStateException, InvalidParameterException, IOException, CertificateException {
        // Both guards return without error, so a second start() keeps the first configuration.
        if (isStarted) {
            Logger.d(TAG, "Already started MasClientController");
            return;
        }

        if (masClientThread != null) {
            Logger.d(TAG, "Already started MasClient thread");
            return;
        }

        // Context is the only argument that is null-checked; the remaining checks cover fields
        // assigned in the constructor.
        if (context == null) {
            throw new NullPointerException("Context is null, cannot start MasClient thread");
        }

        if (interfaceRouteManager == null) {
            throw new IllegalStateException("InterfaceRouteManager is null, cannot start MasClient thread");
        }

        if (interfaceStateMonitor == null) {
            throw new IllegalStateException("InterfaceStateMonitor is null, cannot start MasClient thread");
        }

        if (powerStateMonitor == null) {
            throw new IllegalStateException("PowerStateMonitor is null, cannot start MasClient thread");
        }

        if (masClientState == null) {
            throw new IllegalStateException("MasClientState is null, cannot start MasClient thread");
        }

        if (socketMessageManager == null) {
            throw new IllegalStateException("SocketMessageManager is null, cannot start MasClient thread");
        }

        // Missing permissions do not stop startup. The client still runs, and the flag makes
        // socketConnected disable the tunnel instead of configuring it.
        if (!MasServicePermissionsHandler.hasPermissions(context)) {
            Logger.d(TAG,"Don't have permissions, setting flag to disable MasClient when the ctrl sock connects");
            disableOnCtrlSockConnect = true;
        } else {
            disableOnCtrlSockConnect = false;
        }

        // Must be set before startMasClient, which builds the control socket path from it.
        // createMasClientRunnerDir throws IllegalStateException if the directory cannot be
        // created.
        dataDir = createMasClientRunnerDir(context.getFilesDir());

        // An empty map makes setMasIfaceConfigs treat every interface in the first selection as
        // changed.
        connectionMethods = new HashMap<>();

        // A non-empty masServerName selects servers through DNS, and below API 21 the selector is
        // given ReturnStickiedIps. The override answers shouldFailDnsServer with hasFailedIfaces.
        if (masConfig.masServerName != null && !masConfig.masServerName.isEmpty()) {
            masSelector = new MasDnsSelector(context, masSelectorCallback, serviceWorker, masConfig, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? MasDnsSelector.SelectorOpt.Default : MasDnsSelector.SelectorOpt.ReturnStickiedIps) {
                @Override
                protected synchronized boolean shouldFailDnsServer() {
                    return MasClientController.this.hasFailedIfaces();
                }
            };

        } else {
            masSelector = new MasStaticSelector(masSelectorCallback, serviceWorker, masConfig);
        }

        // validate runs before the field is stored, so an invalid config throws and this.masConfig
        // is not replaced.
        masConfig.validate();
        this.masConfig = masConfig;
        masClientState.setMasServiceMode(masConfig.masServiceMode);

        // The fetch-success callback reruns updateMasClientState and sendCerts, so certificates
        // that arrive after the socket connected still reach the client.
        certManager = new CertManager(context, serviceWorker, networkManager, masConfig, context.getFilesDir().toString(),
                FETCH_CERT_INITIAL_RETRY_DELAY, FETCH_CERT_BACKOFF_MULTIPLIER, FETCH_CERT_MAX_RETRY_INTERVAL) {
            @Override
            protected void certFetchSucceeded() {
                updateMasClientState();
                sendCerts();
            }
        };

        Logger.d(TAG, "Starting");

        // The config event reads this.masConfig, which is assigned above.
        writeMasConfigChangeEvent();

        // startMasClient catches its own start failure and leaves masClientThread null. Because
        // isStarted is still false, its call to stop() does nothing, and the check below turns the
        // failure into an exception.
        startMasClient();

        if (masClientThread == null) {
            throw new IllegalStateException("Failed to start MasClient thread");
        }

        // The monitors start only after the client thread exists. In Vpn mode the network stays
        // accessible in idle mode; in other modes it does not.
        powerStateMonitor.start();
        interfaceStateMonitor.start();
        signalMonitor.start();
        getNetworkAccessMonitor().start((masConfig.masServiceMode == MasServiceMode.Vpn) ?
                NetworkAccessMonitor.IdleModeBehaviour.AllowIdleAccess :
                NetworkAccessMonitor.IdleModeBehaviour.DisallowIdleAccess);

        // isStarted must be true before setMasMobileBehaviour, which refuses to act otherwise.
        // That call also runs the first checkHiPri with the configured behaviour.
        isStarted = true;

        setMasMobileBehaviour(masConfig.masMobileBehaviour);
    }

    /**
     * Shuts down this instance of the MAS client. It will clean up anything that the MasClientController started:
     * socket message manager, power state monitor, network access monitor, interface state monitor, signal monitor and
     * masClientThread. It will also release the HiPri lock.
     */
    synchronized void stop() {
        if (!isStarted) {
            return;
        }

        Logger.d(TAG, "Stopping");

        // Shutdown order: client and control socket first, then certificate fetching, selection
        // and both timers, then the monitors. The HiPri lock comes last, and releasing it also
        // cancels a pending slow-Wi-Fi timer.
        stopMasClient();

        certManager.stop();
        getMasSelector().stop();
        masSelectorRetrier.cancel();
        masClientDisabler.cancel();

        if (powerStateMonitor != null) {
            powerStateMonitor.stop();
        }

        if (getNetworkAccessMonitor() != null) {
            getNetworkAccessMonitor().stop();
        }

        if (interfaceStateMonitor != null) {
            interfaceStateMonitor.stop();
        }

        if (signalMonitor != null) {
            signalMonitor.stop();
        }

        if (powerStateMonitor != null) {
            powerStateMonitor.stop();
        }

        releaseHiPri();

        isStarted = false;
    }

    /**
     * Tries to start the socket message manager.
     */
    private void startSocketMessageManager() {
        // The controller side of the control link listens on a filesystem path inside the runner
        // directory, under the same name genStandAloneConfig gives the client as its control
        // client socket.
        socketMessageManager.start(dataDir + "/" + CTRL_CLIENT_SOCK_NAME,
                SocketMessageManager.LocalServerMode.FilesystemPathServer);
    }

    /**
     * Tries to stop the socket message manager.
     */
    private void stopSocketMessageManager() {
        if (socketMessageManager != null) {
            Logger.d(TAG, "Closing ctrl socket");
            socketMessageManager.stop();
        }
    }

    /**
     * Tries to start masClientThread channel.
     * If successful it will update the MAS client state.
     */
    private void startMasClient() {
        // Any running client is stopped and joined first, so at most one MasClientThread is held
        // at a time.
        stopMasClient();
        certsHaveBeenSent = false;

        masClientThread = new MasClientThread(context, this) {
            @Override
            public void runnerFailed(final int errorCode) {
                // The failure is handed to the service worker instead of being handled inside
                // runnerFailed, because masClientThreadFailed may stop the controller and join the
                // client thread.
                serviceWorker.queue(new Runnable() {
                    @Override
                    public void run() {
                        masClientThreadFailed(errorCode);
                    }
                });
            }
        };

        Logger.d(TAG, "Starting masClientThread");
        startSocketMessageManager();

        try {
            masClientThread.start(genStandAloneConfig(masConfig, context));
        }
        catch(Exception e) {
            // On any start failure the client and socket are torn down and stop() is called.
            // During a restart that fully stops the controller; during the first start() it does
            // nothing and start() throws instead.
            Logger.d(TAG, "Failed to start masClientThread: " + e.toString());
            stopMasClient();
            stop();
            return;
        }

        // The socket manager is registered with MasClientState and the state is updated only once
        // the thread has started.
        masClientState.register(socketMessageManager);

        updateMasClientState();
    }

    /**
     * Tries to stop the masClientThread channel if it's started.
     */
    private void stopMasClient() {
        // The socket closes before the join, and the join has no timeout, so this blocks until the
        // client thread ends. An interruption is only printed, and the reference is still cleared.
        stopSocketMessageManager();

        if (masClientThread != null) {
            try {
                Logger.d(TAG, "Joining masClientThread");
                masClientThread.join();
                Logger.d(TAG, "Joined masClientThread");
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            masClientThread = null;
        }

        if (masClientState != null) {
            masClientState.unregister();
        }
    }

    /**
     * Called when the masClientThread runner fails. Error code -3 is recoverable, all others are fatal.
     */
    private void masClientThreadFailed(int errorCode) {
        // Example: code -3 with Wi-Fi connected schedules startMasClient after 1000 ms. Code -3
        // with nothing connected stops the client and waits for connectivityChanged. Any other
        // code, such as -1, stops the controller and reports a fatal error.
        if (errorCode != -3) {
            Logger.d(TAG, "masClientThread failed with fatal error code: " + errorCode);
            // stop() runs first, so the fatal error is set only after monitors, timers and the
            // HiPri lock have been shut down.
            stop();
            masClientState.setFatalError();
            return;
        }

        boolean hasConnectivity = interfaceStateMonitor.isAnyConnected();

        Logger.d(TAG, "masClientThread failed with recoverable error code: " + errorCode + ", " +
                ((hasConnectivity) ? "restarting after " + MAS_CLIENT_RESTART_DELAY + " ms" :
                                     "restarting when we have connectivity"));

        if (hasConnectivity) {
            serviceWorker.schedule(new Runnable() {
                @Override
                public void run() {
                    startMasClient();
                }
            }, MAS_CLIENT_RESTART_DELAY, true);
        } else {
            stopMasClient();
            restartWhenHasConnectivity = true;
        }
    }

    private void sendPhysicalQualityUpdate(InterfaceType interfaceType, IfacePropUpdate.IfaceProperties ifaceProperties) {
        if (interfaceType == null) {
            Logger.e(TAG, "InterfaceType is null, cannot send quality update");
            return;
        }

        if (ifaceProperties == null) {
            Logger.e(TAG, "IfaceProperties is null, cannot send quality update");
            return;
        }

        // The index byte is the InterfaceType ordinal, the same index used for the interface in
        // SetMasIfaceConfig and EnableMasIface.
        ifaceProperties.setIfaceIndex((byte)interfaceType.ordinal());

        List<IfacePropUpdate.IfaceProperties> ifaceProperties_list = new ArrayList<>(1);

        ifaceProperties_list.add(ifaceProperties);

        IfacePropUpdate msg = new IfacePropUpdate();

        msg.setIfaceProps(ifaceProperties_list);
        sendMessage(msg);
    }

    /**
     * Tries to send a control message containing the certs we got from the cert URL over the ctrl socket to the MAS client.
     * If there is no valid live data, it won't send anything.
     */
    private synchronized void sendCerts() {
        // certsHaveBeenSent is reset whenever a new client starts, so certs are sent at most
        // once per client run.
        if (certsHaveBeenSent || !certManager.hasValidData()) {
            return;
        }

        // Certificate, key and CA data all come from certManager, whose hasValidData was checked
        // above. The cipher list is added only when the config has one.
        SetupSsl msg = new SetupSsl();
        msg.setHostId(MAS_HOST_ID);
        msg.setCertData(certManager.getCertData());
        msg.setKeyData(certManager.getKeyData());
        msg.setTrustedCasData(certManager.getCaData());

        if (masConfig != null && masConfig.cipherList != null) {
            msg.setCipherList(masConfig.cipherList);
        }

        // sendMessage returns true both when it sends and when it queues, so a SetupSsl queued
        // before the connection also counts as sent.
        if (!sendMessage(msg)) {
            Logger.e(TAG, "Failed to send SetupSsl message");
            return;
        }

        certsHaveBeenSent = true;
    }

    /**
     * Tries to send a message to the MAS client.
     *
     * @param msg The message to send
     * @return If it succeeded
     */
    private boolean sendMessage(Message msg) {
        return sendMessage(msg, null);
    }

    /**
     * Sends only when a client thread exists and the socket is connected. In every other case the
     * message is queued and true is still returned, so a false result comes only from a null
     * message or a missing socket manager.
     */
    private boolean sendMessage(Message msg, FileDescriptor fd) {
        if (msg == null) {
            Logger.e(TAG, "Message is null, cannot send");
            return false;
        }

        if (socketMessageManager == null) {
            Logger.e(TAG, "SocketMessageManager is null, cannot send");
            return false;
        }

        // The check and the send or queue step run under the pendingMessages lock, the same lock
        // socketConnected holds while flushing.
        synchronized (pendingMessages) {
            if (masClientThread != null && socketMessageManager.isConnected()) {
                Logger.v(TAG,  "Sending '" + msg.getClass().getSimpleName() + "' message");
                socketMessageManager.send(msg, fd);
                return true;
            } else {
                // Queue the message; it is sent once the control socket connects.

                Logger.e(TAG, "Channel is unavailable (started: " + (masClientThread != null) +
                              "; connected: " + (socketMessageManager.isConnected()) + "), sending '" +
                              msg.getClass().getSimpleName() + "' message later when connected");

                pendingMessages.add(new MessageAndFd(msg, fd));

                return true;
            }
        }
    }

    /**
     * Acquires or releases the HiPri lock, depending on the mobile behaviour, the tunnel and Wi-Fi state,
     * and whether connection methods and certs are available.
     */
    private void checkHiPri() {
        // Preconditions are checked in order. Missing permissions, state, network manager or
        // socket connection leave the lock as it is, while disallowed network access releases it.
        if (!MasServicePermissionsHandler.hasPermissions(context)) {
            Logger.d(TAG, "Don't have permissions, cannot check HiPri");
            return;
        }

        if (masClientState == null) {
            Logger.d(TAG, "MasClientState is null, cannot check HiPri");
            return;
        }

        if (networkManager == null) {
            Logger.d(TAG, "NetworkManager is null, cannot enable/disable HiPri");
            return;
        }

        if (!socketMessageManager.isConnected()) {
            Logger.d(TAG, "MasClient ctrl link is not connected, not checking HiPri yet");
            return;
        }

        if (getNetworkAccessMonitor() != null && !getNetworkAccessMonitor().isNetworkAccessAllowed()) {
            Logger.v(TAG, "Releasing the HiPri lock; network access not allowed");
            releaseHiPri();
            return;
        }

        boolean hasHighPriorityTraffic;

        // Read under the controller lock, which also guards masMobileBehaviour, isWiFiGood and the
        // slow-Wi-Fi timer updates.
        synchronized (this) {
            /*
             * We need HiPri, if one of the following is true:
             * - Mobile behaviour is AlwaysOn
             * - Mobile behaviour is OnAnyOutgoingTraffic and we have recent outgoing packets
             * - Mobile behaviour is Normal and we have an active tunnel
             * - Mobile behaviour is WhenWiFiPoor and (we have an active tunnel or Wi-Fi is not good
             *   or we have a pending link slow timeout)
             */
            hasHighPriorityTraffic = MasMobileBehaviour.AlwaysOn.equals(masMobileBehaviour) ||
                    (MasMobileBehaviour.OnAnyOutgoingTraffic.equals(masMobileBehaviour) &&
                     masClientState.hasRecentOutgoingPackets()) ||
                    (MasMobileBehaviour.Normal.equals(masMobileBehaviour) &&
                     masClientState.isTunnelActive()) ||
                    (MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour) &&
                     (masClientState.isTunnelActive() || !isWiFiGood || wifiLinkSlowTimeout.isScheduled()));
        }

        // Wi-Fi is up but MAS is not connected over it
        if (isWifiUpButNotConnectedToMAS()) {
            // This overrides the behaviour result. For example, Normal with no active tunnel still
            // acquires HiPri while Wi-Fi is connected but MAS is not connected over it.
            hasHighPriorityTraffic = true;
        }

        // masConfig is read once into a local, so the VPN test uses a single value.
        MasConfig config = masConfig;
        boolean isVpn = (config != null && config.masServiceMode == MasServiceMode.Vpn);

        // Without connection methods or certs keep HiPri; in VPN mode without an enabled VPN release it
        if (!getMasSelector().hasConnMethods() || !certManager.hasValidData()) {
            // The overrides apply in order, so the last one decides. Missing methods or
            // certificates force acquisition; otherwise Vpn mode with isVpnEnabled() false forces
            // release, even over the Wi-Fi rule. Example: Vpn mode, methods and certificates
            // present, AlwaysOn, default hook gives a release.
            hasHighPriorityTraffic = true;
        } else if (isVpn && !isVpnEnabled()) {
            hasHighPriorityTraffic = false;
        }

        Logger.v(TAG, ((hasHighPriorityTraffic) ? "Acquiring" : "Releasing") + " the HiPri lock; " +
                "MasMobileBehaviour=" + masMobileBehaviour + "; hasRecentOutgoingPackets=" +
                    masClientState.hasRecentOutgoingPackets() + "; " +
                    "isTunnelActive=" + masClientState.isTunnelActive() + "; " +
                    "isWiFiGood=" + isWiFiGood + "; " +
                    "wifiLinkSlow=" + wifiLinkSlowTimeout.isScheduled() + "; " +
                    "isWifiUpButNotConnectedToMAS=" + isWifiUpButNotConnectedToMAS() + "; " +
                    "isVpnMode=" + isVpn + "; " +
                    "isVpnEnabled=" + isVpnEnabled() + "; " +
                    "hasConnMethods=" + getMasSelector().hasConnMethods() + "; " +
                    "hasCerts=" + certManager.hasValidData()
        );

        if (hasHighPriorityTraffic) {
            hiPriLock.acquire();
        } else {
            releaseHiPri();
        }
    }

    /**
     * Releasing also cancels the slow-Wi-Fi timer, so a later return to WhenWiFiPoor does not
     * inherit an old slow report.
     */
    private synchronized void releaseHiPri() {
        wifiLinkSlowTimeout.cancel();
        hiPriLock.release();
    }

    private boolean isWifiUpButNotConnectedToMAS() {
        // True when the Wi-Fi interface is up while MasClientState has no Connected status for
        // Wi-Fi, including when it holds no Wi-Fi entry at all.
        return interfaceStateMonitor.isConnected(InterfaceType.WiFi) && !isMasConnectedOverWifi();
    }

    private void checkWiFiQuality(final IfaceQuality wifiQuality) {
        synchronized(this) {
            // Only a change between good and poor triggers checkHiPri, so a series of equally
            // rated reports does not re-evaluate the lock.
            boolean isWiFiGoodNow = QNS.isGoodEnough(goodWiFiCriteria, wifiQuality.metrics, wifiQuality.score);

            if (isWiFiGood != isWiFiGoodNow) {
                isWiFiGood = isWiFiGoodNow;

                Logger.d(TAG, "Wi-Fi quality became " + ((isWiFiGood) ? "good" : "poor") +
                              "; Latency: " + wifiQuality.metrics.latency + "ms; " +
                              "Jitter: " + wifiQuality.metrics.jitter + "ms; " +
                              "PacketLoss: " + wifiQuality.metrics.packetLoss + "%; " +
                              "QNS: " + wifiQuality.score.qns + "; MosWeb: " + wifiQuality.score.mosWeb +
                              "; MosVoip: " + wifiQuality.score.mosVoip + "; MosVideo: " + wifiQuality.score.mosVideo +
                              "; Checking HiPri");
                checkHiPri();
            }
        }
    }

    /**
     * Updates the MAS client state.
     */
    private synchronized void updateMasClientState() {
        // Three cases, checked in order: MAS connected over either interface, network reachable
        // without MAS, and no network. The second case is decided by canAccessNetwork, not by
        // isNetworkAccessAllowed.
        boolean isMasConnected = (isMasConnectedOverMobile() || isMasConnectedOverWifi());
        boolean hasConnectivity = getNetworkAccessMonitor().canAccessNetwork();

        if (isMasConnected) {
            Logger.d(TAG, "Connected to MAS");
            // Once connected, the grace timer is dropped, the tunnel enabled, and both server
            // selection and its retry stopped.
            masClientDisabler.cancel();
            enableTunnel();
            getMasSelector().stop();
            masSelectorRetrier.cancel();
        } else if (hasConnectivity) {
            Logger.d(TAG, "Have internet connectivity, no MAS connectivity");

            // The disable timer is not armed when connectivity is already Disabled. Example: a
            // grace period of 20 schedules disableTunnel after 20000 ms. A negative period throws
            // IllegalStateException into whichever callback called this.
            if (masClientState.getMasServiceConnectivityState() != MasServiceConnectivityState.Disabled) {
                if (masConfig.masConnectivityGracePeriod < 0) {
                    throw new IllegalStateException("Invalid grace period");
                }

                masClientDisabler.schedule(masConfig.masConnectivityGracePeriod * 1000, true);
            }

            // certManager.start is called on every such update, and certManager.stop in the
            // no-network branch, so fetching tracks network availability.
            certManager.start();

            // Example: with nextMasServerDelay 10, methods that were sent but never connect are
            // replaced after about 10000 ms, when masSelectorRetrier starts the next selection.
            if(!hasConnectionMethod())
                getMasSelector().startSelectNextServer();
            else{
                // We already have connection methods from the current MAS server;
                // retry the selection later if we still aren't connected.
                masSelectorRetrier.schedule(masConfig.nextMasServerDelay * 1000, true);
            }
        } else {
            // Losing the network stops the grace timer, certificate fetching and selection, but
            // leaves the tunnel state as it was.
            Logger.d(TAG, "No connectivity");
            masClientDisabler.cancel();
            certManager.stop();
            getMasSelector().stop();
            masSelectorRetrier.cancel();
        }
    }

    /**
     * Enables the tunnel (in Virtual mode by a control message) and notifies if the desired tunnel state changed.
     */
    private void enableTunnel() {
        // In Virtual mode SetTunIfaceEnabled(true) is sent on every call, even when the desired
        // state is already enabled; the hook below fires only on a change.
        if (masConfig.masServiceMode == MasServiceMode.Virtual) {
            SetTunIfaceEnabled msg = new SetTunIfaceEnabled();
            msg.setEnabled(true);

            if (!sendMessage(msg)) {
                Logger.e(TAG, "Failed to send SetTunIfaceEnabled(true) message");
            } else {
                Logger.d(TAG, "Sent SetTunIfaceEnabled(true) message");
            }
        }

        if (!desiredTunnelStateEnabled) {
            desiredTunnelStateEnabled = true;
            desiredTunnelStateChanged(desiredTunnelStateEnabled);
        }
    }

    /**
     * If MAS is not connected over any interface, disables the tunnel.
     */
    private void disableTunnel() {
        if (isMasConnectedOverMobile() || isMasConnectedOverWifi()) {
            // We are connected to MAS, don't do anything
            return;
        }

        if (masConfig.masServiceMode == MasServiceMode.Virtual) {
            // We are in Virtual mode, send SetTunIfaceEnabled(false) to disable the tunnel interface

            SetTunIfaceEnabled msg = new SetTunIfaceEnabled();
            msg.setEnabled(false);

            if (!sendMessage(msg)) {
                Logger.e(TAG, "Failed to send SetTunIfaceEnabled(false) message");
            } else {
                Logger.d(TAG, "Sent SetTunIfaceEnabled(false) message");
            }
        }

        // The hook fires only when the desired state flips from enabled to disabled.
        if (desiredTunnelStateEnabled) {
            desiredTunnelStateEnabled = false;
            desiredTunnelStateChanged(desiredTunnelStateEnabled);
        }
    }

    /**
     * A missing state entry counts as not connected.
     */
    private boolean isMasConnectedOverMobile() {
        MasClientState.IfaceState state = masClientState.getIfaceStates()
                .get(InterfaceType.Mobile);
        return state != null && IfaceStatus.Connected.equals(state.status);
    }

    private boolean isMasConnectedOverWifi() {
        MasClientState.IfaceState state = masClientState.getIfaceStates()
                .get(InterfaceType.WiFi);
        return state != null && IfaceStatus.Connected.equals(state.status);
    }

    /**
     * Generates standalone config from given MasConfig object. The MAS client, if running stand alone, uses
     * this config as input.
     */
    private static MasClientStandAloneConfig genStandAloneConfig(MasConfig config, Context context)
            throws NullPointerException, InvalidParameterException {
        if (context == null)
            throw new NullPointerException("Context is null");

        // The runner directory path is recomputed from the context rather than read from the
        // dataDir field; creating it again is harmless because an existing directory is accepted.
        String dataDir = createMasClientRunnerDir(context.getFilesDir());

        if (config == null || dataDir == null) {
            throw new NullPointerException(((config == null) ? "config " : "dataDir") + "is null");
        }

        config.validate();

        MasClientStandAloneConfig standAloneConfig = new MasClientStandAloneConfig();
        standAloneConfig.setRequestedHostId(MAS_HOST_ID);
        standAloneConfig.setDataDir(dataDir);

        // Virtual mode uses a virtual tunnel interface served on TUN_SERVER_SOCK_NAME, and Vpn
        // uses the device interface. Any other mode sets neither.
        if (config.masServiceMode == MasServiceMode.Virtual) {
            standAloneConfig.setTunnelInterfaceType(TunnelInterfaceType.Virtual);
            standAloneConfig.setVtunServerSockName(TUN_SERVER_SOCK_NAME);
        } else if (config.masServiceMode == MasServiceMode.Vpn) {
            standAloneConfig.setTunnelInterfaceType(TunnelInterfaceType.Device);
        }

        standAloneConfig.setMasCtrlClientSockName(CTRL_CLIENT_SOCK_NAME);
        standAloneConfig.setMasCtrlServerSockName(CTRL_SERVER_SOCK_NAME);

        setupSchedulerAndTags(config, standAloneConfig);
        return standAloneConfig;
    }

    private static com.galvilio.protocol.auto.network.QualityCriteria convertQualityCriteria(QualityCriteria orig) {
        com.galvilio.protocol.auto.network.QualityCriteria.MatchType matchType = null;

        // Both Invalid and an unmapped value end with a null return below.
        switch (orig.matchType) {
            case MatchAll:
                matchType = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.MatchAll;
                break;
            case MatchAny:
                matchType = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.MatchAny;
                break;
            case Invalid:
                matchType = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.Invalid;
                break;
            default:
                break;
        }

        if (matchType == null || matchType == com.galvilio.protocol.auto.network.QualityCriteria.MatchType.Invalid) {
            Logger.d(TAG, "Invalid match type in QualityCriteria: " + orig.matchType);
            return null;
        }

        boolean hasScore = false;
        boolean hasMetrics = false;
        QualityScore qualityScore = new QualityScore();
        QualityMetrics qualityMetrics = new QualityMetrics();

        // Negative values mean unset. Each value of 0 or more is copied and marks its group as
        // present. Example: latency 300 with all else -1 gives MatchAll criteria with metrics
        // holding only latency, while all -1 gives null. qns and packetLoss are narrowed to byte.
        if (orig.qns >= 0) {
            hasScore = true;
            qualityScore.setQns((byte)orig.qns);
        }

        if (orig.mosWeb >= 0) {
            hasScore = true;
            qualityScore.setMosWeb(orig.mosWeb);
        }

        if (orig.mosVoip >= 0) {
            hasScore = true;
            qualityScore.setMosVoip(orig.mosVoip);
        }

        if (orig.mosVideo >= 0) {
            hasScore = true;
            qualityScore.setMosVideo(orig.mosVideo);
        }

        if (orig.latency >= 0) {
            hasMetrics = true;
            qualityMetrics.setLatency(orig.latency);
        }

        if (orig.jitter >= 0) {
            hasMetrics = true;
            qualityMetrics.setJitter(orig.jitter);
        }

        if (orig.packetLoss >= 0) {
            hasMetrics = true;
            qualityMetrics.setActivePktLoss((byte)orig.packetLoss);
        }

        if (!hasScore && !hasMetrics) {
            Logger.d(TAG, "No quality score or quality metrics in QualityCriteria");
            return null;
        }

        com.galvilio.protocol.auto.network.QualityCriteria protoCriteria = new com.galvilio.protocol.auto.network.QualityCriteria();
        protoCriteria.setMatchType(matchType);

        if (hasScore) {
            protoCriteria.setQualityScore(qualityScore);
        }

        if (hasMetrics) {
            protoCriteria.setQualityMetrics(qualityMetrics);
        }

        return protoCriteria;
    }

    /**
     * Builds a list of priorities indexed by interface ordinal: priority1 at iface1, priority2 at iface2
     * and 0 everywhere else. The list has at least 4 entries.
     */
    private static List<Byte> generatePriorityList(int iface1, byte priority1, int iface2, byte priority2) {
        // Example: (0, 2, 1, 1) gives [2, 1, 0, 0], and (-1, 0, 1, 1) gives [0, 1, 0, 0]. (5, 3,
        // 1, 1) gives [0, 1, 0, 0, 0, 3]. When both indexes are equal, priority1 wins.
        List<Byte> priorities = new ArrayList<>();
        int i = 0;
        for ( ; i <= iface1 || i <= iface2 || i < 4; ++i) {
            if (i == iface1) priorities.add(priority1);
            else if (i == iface2) priorities.add(priority2);
            else priorities.add((byte)0);
        }
        return priorities;
    }

    /** Maps the MasSchedulerType Java enum to the proto enum */
    private static final Map<MasSchedulerType, Scheduler> masSchedulerTypeToProto=new HashMap<>();

    static {
        // Several names map to differently named proto values: BandwidthAggregation to SimpleHash,
        // BandwidthAggregationBalanced to Hash, the four preference types to Priority0 to
        // Priority3, and SingleStreamAggregation to MultiPath. get on a type absent from the map
        // returns null.
        masSchedulerTypeToProto.put(MasSchedulerType.Seamless, Scheduler.Seamless);
        masSchedulerTypeToProto.put(MasSchedulerType.ThresholdSeamless, Scheduler.ThresholdSeamless);
        masSchedulerTypeToProto.put(MasSchedulerType.Replication, Scheduler.Replication);
        masSchedulerTypeToProto.put(MasSchedulerType.BandwidthAggregation, Scheduler.SimpleHash);
        masSchedulerTypeToProto.put(MasSchedulerType.BandwidthAggregationBalanced, Scheduler.Hash);
        masSchedulerTypeToProto.put(MasSchedulerType.PreferWiFi, Scheduler.Priority0);
        masSchedulerTypeToProto.put(MasSchedulerType.PreferMobile, Scheduler.Priority1);
        masSchedulerTypeToProto.put(MasSchedulerType.WiFiOnly, Scheduler.Priority2);
        masSchedulerTypeToProto.put(MasSchedulerType.MobileOnly, Scheduler.Priority3);
        masSchedulerTypeToProto.put(MasSchedulerType.SingleStreamAggregation, Scheduler.MultiPath);
    }

    /**
     * Link priorities with Wi-Fi preferred over mobile.
     */
    private static final List<Byte> WIFI_OVER_MOBILE_PRIORITY_LIST = generatePriorityList(InterfaceType.WiFi.ordinal(), (byte) 2,
            InterfaceType.Mobile.ordinal(), (byte) 1);

    /**
     * Sets up scheduler and tag configuration for given config and sets any default scheduler.
     */
    private static void setupSchedulerAndTags(MasConfig config, MasClientStandAloneConfig standAloneConfig) {
        // Seamless, ThresholdSeamless, PreferWiFi, PreferMobile, WiFiOnly and MobileOnly each get
        // a scheduler config and a tag. Replication and both bandwidth aggregation types get tags
        // only. SingleStreamAggregation gets a scheduler config only when singleStreamConfig is
        // set.
        List<MasClientStandAloneConfig.SchedulerConfig> schedulerConfigs = new ArrayList<>();
        List<MasClientStandAloneConfig.TagConfig> tagConfigs = new ArrayList<>();

        MasClientStandAloneConfig.SchedulerConfig schedulerConfig = new MasClientStandAloneConfig.SchedulerConfig();
        schedulerConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.Seamless));
        schedulerConfig.setLinkPriorities(WIFI_OVER_MOBILE_PRIORITY_LIST);
        schedulerConfigs.add(schedulerConfig);

        MasClientStandAloneConfig.TagConfig tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.Seamless));
        tagConfig.setTag(MasSocketType.Seamless.value());
        tagConfigs.add(tagConfig);

        // Seamless and Replication each get a second tag on the same scheduler, flagged with
        // highPriority 1.
        MasClientStandAloneConfig.TagConfig hiPriorityTagConfig = new MasClientStandAloneConfig.TagConfig();
        hiPriorityTagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.Seamless));
        hiPriorityTagConfig.setTag(MasSocketType.HighPrioritySeamless.value());
        hiPriorityTagConfig.setHighPriority((byte)1);
        tagConfigs.add(hiPriorityTagConfig);

        schedulerConfig = new MasClientStandAloneConfig.SchedulerConfig();
        schedulerConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.ThresholdSeamless));
        schedulerConfig.setLinkPriorities(WIFI_OVER_MOBILE_PRIORITY_LIST);

        // An invalid threshold is logged and skipped, and ThresholdSeamless is still configured
        // without a quality threshold.
        if (config.thresholdSeamlessQualityThreshold != null) {
            com.galvilio.protocol.auto.network.QualityCriteria protoCriteria = convertQualityCriteria(config.thresholdSeamlessQualityThreshold);

            if (protoCriteria == null) {
                Logger.d(TAG, "Invalid QualityCriteria in MasConfig; not setting QualityThreshold");
            } else {
                schedulerConfig.setQualityThreshold(protoCriteria);
            }
        }

        schedulerConfigs.add(schedulerConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.ThresholdSeamless));
        tagConfig.setTag(MasSocketType.ThresholdSeamless.value());
        tagConfigs.add(tagConfig);

        // validate may throw, which aborts the config build and is caught by startMasClient. Here
        // the link priorities are interface ordinals in the configured order, not a per-index list
        // as elsewhere.
        if (config.singleStreamConfig != null) {
            config.singleStreamConfig.validate();

            schedulerConfig = new MasClientStandAloneConfig.SchedulerConfig();
            schedulerConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.SingleStreamAggregation));

            for (InterfaceType that:config.singleStreamConfig.interfacePriorities) {
                schedulerConfig.getLinkPriorities().add((byte)that.ordinal());
            }

            // A negative target throughput is left unset.
            if (config.singleStreamConfig.targetThroughput >= 0) {
                schedulerConfig.setTargetThroughput(config.singleStreamConfig.targetThroughput);
            }

            schedulerConfig.setUseTimedOutLinks(config.singleStreamConfig.useTimedOutInterfaces);

            if (config.singleStreamConfig.secondaryScheduler != null) {
                schedulerConfig.setSecondaryScheduler(masSchedulerTypeToProto.get(config.singleStreamConfig.secondaryScheduler));
            }

            schedulerConfigs.add(schedulerConfig);
        }

        schedulerConfig = new MasClientStandAloneConfig.SchedulerConfig();
        schedulerConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.PreferWiFi));
        schedulerConfig.setLinkPriorities(WIFI_OVER_MOBILE_PRIORITY_LIST);
        schedulerConfigs.add(schedulerConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.PreferWiFi));
        tagConfig.setTag(MasSocketType.PreferWiFi.value());
        tagConfigs.add(tagConfig);

        schedulerConfig = new MasClientStandAloneConfig.SchedulerConfig();
        schedulerConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.PreferMobile));
        // PreferMobile swaps the Wi-Fi and mobile values. WiFiOnly and MobileOnly give 1 to their
        // own interface and 0 to every other index.
        schedulerConfig.setLinkPriorities(generatePriorityList(InterfaceType.WiFi.ordinal(), (byte) 1,
                InterfaceType.Mobile.ordinal(), (byte) 2));
        schedulerConfigs.add(schedulerConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.PreferMobile));
        tagConfig.setTag(MasSocketType.PreferMobile.value());
        tagConfigs.add(tagConfig);

        schedulerConfig = new MasClientStandAloneConfig.SchedulerConfig();
        schedulerConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.WiFiOnly));
        schedulerConfig.setLinkPriorities(generatePriorityList(InterfaceType.WiFi.ordinal(), (byte) 1, -1, (byte) 0));
        schedulerConfigs.add(schedulerConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.WiFiOnly));
        tagConfig.setTag(MasSocketType.WiFiOnly.value());
        tagConfigs.add(tagConfig);

        schedulerConfig = new MasClientStandAloneConfig.SchedulerConfig();
        schedulerConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.MobileOnly));
        schedulerConfig.setLinkPriorities(generatePriorityList(-1, (byte) 0, InterfaceType.Mobile.ordinal(), (byte) 1));
        schedulerConfigs.add(schedulerConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.MobileOnly));
        tagConfig.setTag(MasSocketType.MobileOnly.value());
        tagConfigs.add(tagConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.Replication));
        tagConfig.setTag(MasSocketType.Replication.value());
        tagConfigs.add(tagConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.Replication));
        tagConfig.setTag(MasSocketType.HighPriorityReplication.value());
        tagConfig.setHighPriority((byte)1);
        tagConfigs.add(tagConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.BandwidthAggregation));
        tagConfig.setTag(MasSocketType.BandwidthAggregation.value());
        tagConfigs.add(tagConfig);

        tagConfig = new MasClientStandAloneConfig.TagConfig();
        tagConfig.setScheduler(masSchedulerTypeToProto.get(MasSchedulerType.BandwidthAggregationBalanced));
        tagConfig.setTag(MasSocketType.BandwidthAggregationBalanced.value());
        tagConfigs.add(tagConfig);

        standAloneConfig.setSchedulerConfig(schedulerConfigs);
        standAloneConfig.setTagConfig(tagConfigs);

        // A null defaultScheduler leads to a null default scheduler, because the map holds no null
        // key.
        standAloneConfig.setDefaultScheduler(masSchedulerTypeToProto.get(config.defaultScheduler));
    }

    /**
     * Creates the MAS client runner directory MAS_CLIENT_RUNNER_DIR within the given directory,
     * if it does not exist yet.
     */
    private static String createMasClientRunnerDir(File dataDir) {
        // A null base returns null, which genStandAloneConfig rejects. mkdir's result is ignored
        // and existence is checked instead, so an existing directory is accepted; only the last
        // path element is created.
        if (dataDir == null) {
            return null;
        }

        File runnerDir = new File(dataDir, MAS_CLIENT_RUNNER_DIR);

        runnerDir.mkdir();
        if (!runnerDir.exists()) {
            throw new IllegalStateException("Failed to create " + MAS_CLIENT_RUNNER_DIR + " in " + dataDir);
        }

        return runnerDir.toString();
    }

    MasServiceState getMasServiceState() {
        return masClientState.getMasServiceState();
    }

    MasServiceConnectivityState getMasServiceConnectivityState() {
        return masClientState.getMasServiceConnectivityState();
    }

    boolean getSeamlessIsReplicating() {
        return masClientState.getSeamlessIsReplicating();
    }

    InterfaceType getSeamlessSelectedIface() {
        return masClientState.getSeamlessSelectedIface();
    }

    /**
     * @return First MAS Server over given interface type. If there are more than one servers, ignore all except the
     * first.
     */
    String getFirstMasServer(InterfaceType interfaceType) {
        List<ConnectionMethod> methods = connectionMethods.get(interfaceType);

        if (methods == null || methods.isEmpty()) {
            return null;
        }
        ConnectionMethod conn = methods.get(0);
        if (conn.getAddress() instanceof  Inet6Address) {
            return "[" + conn.getAddress().getHostAddress() + "]:" + conn.getPort();
        }
        return conn.getAddress().getHostAddress() + ":" + conn.getPort();
    }

    IfaceQuality getIfaceQuality(InterfaceType ifaceType) {
        return masClientState.getIfaceQuality(ifaceType);
    }

    synchronized boolean setMasMobileBehaviour(MasMobileBehaviour newBehaviour) {
        if (!isStarted) {
            Logger.e(TAG, "MasService not initialized; Cannot set MasMobileBehaviour");
            return false;
        }

        if (newBehaviour == null) {
            Logger.e(TAG, "MasMobileBehaviour is null; Cannot set MasMobileBehaviour");
            return false;
        }

        // Returning early on an unchanged behaviour keeps the WhenWiFiPoor quality listener from
        // being counted twice.
        if (newBehaviour.equals(masMobileBehaviour)) {
            return true;
        }

        Logger.d(TAG, "Setting MAS mobile behaviour to " + newBehaviour.toString());

        // Entering WhenWiFiPoor adds one quality listener and leaving it removes one, so that
        // subscription lasts exactly as long as the behaviour.
        if (MasMobileBehaviour.WhenWiFiPoor.equals(newBehaviour)) {
            Logger.v(TAG, "Adding quality listener for WhenWiFiPoor MasMobileBehaviour");
            masQualityListenerAdded();
        } else if (MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour)) {
            Logger.v(TAG, "Removing quality listener for WhenWiFiPoor MasMobileBehaviour");
            masQualityListenerRemoved();
        }

        masMobileBehaviour = newBehaviour;

        checkHiPri();
        return true;
    }
    boolean wakeUpMasService() {
        // Only the isStarted check runs under the lock; the monitor call afterwards runs outside
        // it, as in the other setters written this way.
        synchronized(this) {
            if (!isStarted) {
                Logger.e(TAG, "MasService not initialized; Cannot wake up MasService");
                return false;
            }
        }

        Logger.d(TAG, "Overriding idle mode");

        powerStateMonitor.overrideIdleMode();
        return true;
    }

    boolean scheduleInterfaceConnectivityCheck() {
        synchronized(this) {
            if (!isStarted) {
                Logger.e(TAG, "MasService not initialized; Cannot schedule interface connectivity check");
                return false;
            }
        }

        Logger.d(TAG, "Scheduling an interface connectivity check");

        interfaceStateMonitor.schedulePolling();
        return true;
    }

    /**
     * Subscriptions start on the change from 0 to 1 and stop on the change from 1 to 0. Example:
     * add, add, remove keeps them running, and a second remove stops them.
     */
    void masQualityListenerAdded() {
        synchronized (masClientState) {
            qualityListenerCount++;

            if (qualityListenerCount == 1) {
                masClientState.startQualitySubscriptions(socketMessageManager);
            }
        }
    }

    void masQualityListenerRemoved() {
        synchronized (masClientState) {
            qualityListenerCount--;

            if (qualityListenerCount == 0) {
                masClientState.stopQualitySubscriptions(socketMessageManager);
            }
        }
    }

    int getMasQualityListenerCount() {
        synchronized (masClientState) {
            return qualityListenerCount;
        }
    }

    /**
     * Tells the MAS client to close the tunnel interface.
     */
    boolean closeTunIface() {
        return sendMessage(new CloseTunIface());
    }

    /**
     * Tells the MAS client to initialize the tunnel interface with the given addresses, descriptor and MTU.
     */
    boolean initializeTunIface(List<InetAddress> tunAddrs, FileDescriptor tunFd, int tunMtu) {
        // The MTU is set only when positive, so 0 or less leaves it out. The descriptor goes with
        // the message, or is queued with it when the socket is not connected.
        InitializeTunIface msg = new InitializeTunIface();
        msg.setAddresses(tunAddrs);

        if (tunMtu > 0) {
            msg.setMtu(tunMtu);
        }

        return sendMessage(msg, tunFd);
    }

    boolean setDefaultMasScheduler(MasSchedulerType masSchedulerType) {
        synchronized(this) {
            if (!isStarted) {
                Logger.e(TAG, "MasService not initialized; Cannot set default MAS scheduler");
                return false;
            }
        }

        if (masSchedulerType == null) {
            Logger.e(TAG, "MasSchedulerType is null; Cannot set default MAS scheduler");
            return false;
        }

        Logger.d(TAG, "Setting default MAS scheduler: " + masSchedulerType);

        SetDefaultMasScheduler msg = new SetDefaultMasScheduler();
        msg.setHostId(MAS_HOST_ID);
        msg.setScheduler(masSchedulerTypeToProto.get(masSchedulerType));

        if (!sendMessage(msg)) {
            return false;
        }

        // Flow rules are cleared only after SetDefaultMasScheduler was accepted.
        // masConfig.defaultScheduler is updated so later config events and any restarted client's
        // standalone config use the new scheduler.
        sendMessage(new ClearMasFlowRules());
        masConfig.defaultScheduler = masSchedulerType;
        writeMasConfigChangeEvent();

        if (analyticsUploader != null) {
            analyticsUploader.updateDefaultScheduler(masSchedulerType);
        }

        return true;
    }

    /**
     * Sends the native bypass configuration, bound to the given default interface unless bypass is disabled.
     */
    private boolean configureNativeBypass(NativeBypassBehaviour bypassBehaviour, InterfaceType defaultInterface) {

        // Skipped only when a Disabled setup was already accepted and Disabled is requested again;
        // every other call sends, including repeats of FallbackOnly or Always.
        if (nativeBypassConfigured && NativeBypassBehaviour.Disabled.equals(masConfig.nativeBypassBehaviour) &&
                NativeBypassBehaviour.Disabled.equals(bypassBehaviour)) {
            // Already configured as disabled; don't log and don't send any message.
            return true;
        }

        // The config is updated before sending, so the new behaviour is recorded even if the send
        // fails. The next defaultInterfaceChanged resends it.
        masConfig.nativeBypassBehaviour = bypassBehaviour;
        SetNativeBypass msg = new SetNativeBypass();
        msg.setHostId(MAS_HOST_ID);

        Logger.d(TAG, "Configuring native bypass; Behaviour: " + bypassBehaviour + "; Interface: " + defaultInterface);

        // BindToNetwork carries the interface ordinal. It is omitted when bypass is disabled or no
        // default interface is known.
        if (bypassBehaviour != NativeBypassBehaviour.Disabled && defaultInterface != null) {
            msg.setBindToNetwork((long) defaultInterface.ordinal());
        }

        switch (bypassBehaviour) {
            case Disabled:
                msg.setBehaviour(SetNativeBypass.Behaviour.Disabled);
                break;
            case FallbackOnly:
                msg.setBehaviour(SetNativeBypass.Behaviour.Fallback);
                break;
            case Always:
                msg.setBehaviour(SetNativeBypass.Behaviour.Always);
                break;
            default:
                break;
        }

        // The config event is written only when the message was accepted.
        nativeBypassConfigured = sendMessage(msg);

        if (nativeBypassConfigured) {
            writeMasConfigChangeEvent();
        }

        return nativeBypassConfigured;
    }

    boolean setNativeBypassBehaviour(NativeBypassBehaviour bypassBehaviour) {
        synchronized(this) {
            if (!isStarted) {
                Logger.e(TAG, "MasService not initialized; Cannot change native bypass behaviour");
                return false;
            }
        }

        // Returns true even when configuring fails, relying on the next default interface change
        // to retry.
        if (masConfig.nativeBypassBehaviour == bypassBehaviour) {
            return true;
        }

        if (!configureNativeBypass(bypassBehaviour, interfaceStateMonitor.getDefaultInterface())) {
            Logger.w(TAG, "Failed to configure native bypass; We will try again when the default interface changes");
        }

        return true;
    }

    /**
     * @param that The seamless config that has values configured by user.
     * @return Returns replication triggers that are set in the config by user.
     */
    private static SetSeamlessSchedulerBaseConfig.ReplicationTriggers getReplicationTriggers(SeamlessConfig that) {
        // Only triggers that are non-null in the user config are copied; null triggers stay unset
        // in the message.
        SetSeamlessSchedulerBaseConfig.ReplicationTriggers triggers = new SetSeamlessSchedulerBaseConfig.ReplicationTriggers();

        if (that.useLinkSlowTrigger != null) {
            triggers.setUseLinkSlowTrigger(that.useLinkSlowTrigger);
        }

        if (that.useGsmBitErrorRateTrigger != null) {
            triggers.setUseGsmBitErrorRateTrigger(that.useGsmBitErrorRateTrigger);
        }

        if (that.useGsmSignalStrengthTrigger != null) {
            triggers.setUseGsmSignalStrengthTrigger(that.useGsmSignalStrengthTrigger);
        }

        if (that.usePoorRssiTrigger != null) {
            triggers.setUsePoorRssiTrigger(that.usePoorRssiTrigger);
        }

        if (that.usePoorRttTrigger != null) {
            triggers.setUsePoorRttTrigger(that.usePoorRttTrigger);
        }

        if (that.useHighPacketLossTrigger != null) {
            triggers.setUseHighPacketLossTrigger(that.useHighPacketLossTrigger);
        }

        if (that.useImprovedGsmBitErrorRateTrigger != null) {
            triggers.setUseImprovedGsmBitErrorRateTrigger(that.useImprovedGsmBitErrorRateTrigger);
        }

        if (that.useImprovedGsmSignalStrengthTrigger != null) {
            triggers.setUseImprovedGsmSignalStrengthTrigger(that.useImprovedGsmSignalStrengthTrigger);
        }

        if (that.useImprovedRssiTrigger != null) {
            triggers.setUseImprovedRssiTrigger(that.useImprovedRssiTrigger);
        }

        return triggers;
    }

    /**
     * Sends the seamless scheduler config built from the given user config.
     */
    boolean setCommonSeamlessConfig(SeamlessConfig that) {
        // Null input throws InvalidParameterException instead of returning false, and validate's
        // exceptions propagate. No isStarted check is made, so the message is queued if the client
        // is not connected.
        if (that == null) {
            throw new InvalidParameterException("SeamlessConfig is null");
        }

        that.validate();

        SetSeamlessSchedulerConfig msg = new SetSeamlessSchedulerConfig();
        msg.setHostId(MAS_HOST_ID);
        // Link priority uses the Wi-Fi-over-mobile list. Each optional threshold is set only when
        // non-null, and setupDefines is called after all fields are filled.
        msg.setLinkPriority(WIFI_OVER_MOBILE_PRIORITY_LIST);

        if (that.packetReplicationLength != null) {
            msg.setPacketReplicationLength(that.packetReplicationLength);
        }

        if (that.retryHigherPriorityLinkInterval != null) {
            msg.setRetryHigherPriorityInterval(that.retryHigherPriorityLinkInterval);
        }

        if (that.poorRssiThreshold != null) {
            msg.setPoorRssiThreshold(that.poorRssiThreshold);
        }

        if (that.poorRttThreshold != null) {
            msg.setPoorRttThreshold(that.poorRttThreshold);
        }

        if (that.highPacketLossThreshold != null) {
            msg.setHighPacketLossThreshold(that.highPacketLossThreshold);
        }

        msg.setReplicationTriggers(getReplicationTriggers(that));
        msg.setupDefines();
        return sendMessage(msg);
    }

    boolean setThresholdSeamlessConfig(QualityCriteria that) {
        if (that == null) {
            throw new InvalidParameterException("QualityCriteria is null");
        }

        // Uses the same Wi-Fi-over-mobile link priorities as the standalone ThresholdSeamless
        // scheduler config.
        SetThresholdSeamlessSchedulerConfig msg = new SetThresholdSeamlessSchedulerConfig();
        msg.setHostId(MAS_HOST_ID);
        msg.setLinkPriority(WIFI_OVER_MOBILE_PRIORITY_LIST);
        msg.setQualityThreshold(convertQualityCriteria(that));
        msg.setupDefines();
        return sendMessage(msg);
    }

    boolean setMasMultiPathSchedulerConfig(SingleStreamConfig that) {
        synchronized(this) {
            if (!isStarted) {
                Logger.e(TAG, "MasService not initialized; Cannot set SingleStreamConfig");
                return false;
            }
        }

        if (that == null) {
            Logger.e(TAG, "SingleStreamConfig is null; Cannot set SingleStreamConfig");
            return false;
        }

        // validate's InvalidParameterException becomes a false return here, unlike in
        // setCommonSeamlessConfig.
        try {
            that.validate();
        }
        catch(InvalidParameterException e) {
            Logger.e(TAG, e.getMessage() + "; Cannot set SingleStreamConfig");
            return false;
        }

        MultiPathSchedulerConfig multiPathConfig = new MultiPathSchedulerConfig();

        // Links follow the order of interfacePriorities and are identified by interface ordinal,
        // as in the SingleStreamAggregation config built at startup.
        for (InterfaceType iface : that.interfacePriorities) {
            MultiPathSchedulerConfig.LinkConfig link = new MultiPathSchedulerConfig.LinkConfig();
            link.setLinkIndex((byte)iface.ordinal());
            multiPathConfig.getLinkPriorities().add(link);
        }

        if (that.targetThroughput >= 0) {
            multiPathConfig.setTargetThroughput(that.targetThroughput);
        }

        multiPathConfig.setUseTimedOutLinks(that.useTimedOutInterfaces);

        if (that.secondaryScheduler != null) {
            multiPathConfig.setSecondaryScheduler(masSchedulerTypeToProto.get(that.secondaryScheduler));
        }

        SetMultiPathSchedulerConfig msg = new SetMultiPathSchedulerConfig();
        msg.setHostId(MAS_HOST_ID);
        msg.setConfig(multiPathConfig);
        msg.setupDefines();
        return sendMessage(msg);
    }

    boolean loadConfigData(String configData) {
        // The client is told to ignore errors in the data and not to restore its defaults before
        // applying it.
        LoadConfig msg = new LoadConfig();
        msg.setConfigData(configData);
        msg.setIgnoreErrors(true);
        msg.setRestoreDefaultsFirst(false);
        return sendMessage(msg);
    }

    /**
     * @return IPv4 tunnel IP addresses that were returned by the most recent (if any) RemoteHostConfigMsg.
     */
    List<Inet4Address> getTunnelIPv4Addrs() {
        // These getters return the field itself, which is replaced rather than modified on each
        // remote host config update.
        return tunnelV4Addrs;
    }

    /**
     * @return IPv4 DNS addresses that were returned by the most recent (if any) RemoteHostConfigMsg.
     */
    List<InetSocketAddress> getDnsIPv4Addrs() {
        return dnsV4Addrs;
    }

    /**
     * @return IPv6 tunnel IP addresses that were returned by the most recent (if any) RemoteHostConfigMsg.
     */
    List<Inet6Address> getTunnelIPv6Addrs() {
        return tunnelV6Addrs;
    }

    /**
     * @return IPv6 DNS addresses that were returned by the most recent (if any) RemoteHostConfigMsg.
     */
    List<InetSocketAddress> getDnsIPv6Addrs() {
        return dnsV6Addrs;
    }

    /**
     * @return The IPv4 tunnel addresses as strings.
     */
    List<String> getTunnelIPv4StrAddrs() {
        List<Inet4Address> addrs = getTunnelIPv4Addrs();
        List<String> strAddrs = new ArrayList<>();

        for (Inet4Address addr : addrs) {
            strAddrs.add(addr.getHostAddress());
        }

        return strAddrs;
    }

    /**
     * @return The IPv6 tunnel addresses as strings.
     */
    List<String> getTunnelIPv6StrAddrs() {
        List<Inet6Address> addrs = getTunnelIPv6Addrs();
        List<String> strAddrs = new ArrayList<>();

        for (Inet6Address addr : addrs) {
            strAddrs.add(addr.getHostAddress());
        }

        return strAddrs;
    }

    /**
     * Sends a request to MAS Client to get the current information about flow counts. Values
     * that fail to parse will be excluded from the returned map.
     *
     * @return Data from the GetMasClientInfo message response. Or null if the request failed for any reason.
     */
    private Map<String, Integer> getMasClientInfoFlowCounts() {
        // A blocking request to the client's control server socket with a timeout argument of 500.
        // It is separate from the controller's socket manager, so getDebugInfo can block for that
        // long.
        GetMasClientInfo req = new GetMasClientInfo();
        req.getTypes().add("flow-counts");

        Update resp = SimpleBlockingRequest.makeRequest(req, dataDir + "/" + CTRL_SERVER_SOCK_NAME, LocalSocketAddress.Namespace.FILESYSTEM, 500);

        if (resp == null) {
            Logger.e(TAG, "MasClient info request timed out or failed unexpectedly");
            return null;
        }

        if (resp.getCode() != ErrorCode.Success) {
            Logger.e(TAG, "MasClient info request failed: " + resp.getCode().toString() +
                    " [" + resp.getCode() + "]");
            return null;
        }

        // The response must echo GetMasClientInfo as its request type and be a MasClientInfoResp;
        // any mismatch returns null rather than a partial map.
        if (resp.getRequestType().intValue() != GetMasClientInfo.DEF_TYPE.intValue()) {
            Logger.e(TAG, "MasClient info response has unexpected request type: " + resp.getType());
            return null;
        }

        if (resp.getType().intValue() != MasClientInfoResp.DEF_TYPE.intValue()) {
            Logger.e(TAG, "MasClient info response has unexpected type: " + resp.getType());
            return null;
        }

        MasClientInfoResp respData = new MasClientInfoResp();

        try {
            respData.deserializeFromBase(resp);

            Map<String, Integer> map = new HashMap<>();

            for (StringPair pair : respData.getData()) {
                int val;

                // A value that does not parse as int drops only its own key. Example:
                // {"flow-counts.mas-flows": "7", "x": "n/a"} gives {"flow-counts.mas-flows": 7}.
                try {
                    val = Integer.parseInt(pair.getValue());
                }
                catch (NumberFormatException e) {
                    Logger.e(TAG, "NumberFormatException trying to parse '" + pair.getValue() +
                                  "' as int from MasClient info key '" + pair.getKey() + "'; Ignoring");
                    continue;
                }

                map.put(pair.getKey(), val);
            }

            return map;
        }
        catch (CodecException e) {
            Logger.e(TAG, "MasClient info response failed to decode: " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mapping from keys used in a response from MAS Client to GetMasClientInfo message, to debug info keys.
     */
    private static final Map<String, String> masClientInfoToDebugInfo = new HashMap<>();

    static {
        masClientInfoToDebugInfo.put("flow-counts.native-tcp-sockets", "mas.flows.NativeTcpSockets");
        masClientInfoToDebugInfo.put("flow-counts.native-udp-sockets", "mas.flows.NativeUdpSockets");
        masClientInfoToDebugInfo.put("flow-counts.mpdp-sockets", "mas.flows.MpdpSockets");
        masClientInfoToDebugInfo.put("flow-counts.mas-flows", "mas.flows.MasFlows");
    }

    /**
     * @return Information to help troubleshoot and diagnose bad/unexpected behaviour, such as lost connectivity, bad
     * performance, etc.
     */
    Map<String, String> getDebugInfo() {
        // Connection methods come from what was last sent to the client. The certificate section
        // shows the CA subject name when certificates are valid and the next retry delay in
        // seconds otherwise.
        List<ConnectionMethod> wifiConnMethods = connectionMethods.get(InterfaceType.WiFi);
        List<ConnectionMethod> mobileConnMethods = connectionMethods.get(InterfaceType.Mobile);

        final Map<String, String> map = new HashMap<>();

        map.put("device.Manufacturer", Build.MANUFACTURER);
        map.put("device.Model", Build.MODEL);
        map.put("device.Time", diagDateFormatter.format(new Date()));
        map.put("device.InstallId", clientInfo.getInstallId());
        map.put("device.android.ApiLevel", "" + Build.VERSION.SDK_INT);
        map.put("device.android.Version", Build.VERSION.RELEASE);
        map.put("device.network.WiFi", formatNetworkDebugInfo(InterfaceType.WiFi));
        map.put("device.network.Mobile", formatNetworkDebugInfo(InterfaceType.Mobile));
        map.put("mas.certs.State", (certManager.hasValidData()) ? "Have certs" : "Don't have certs");
        map.put("mas.certs.Attempts", "" + certManager.getNumAttempts());
        if (certManager.hasValidData()) {
            map.put("mas.certs.CaCert", certManager.getCaSubjectName());
        } else {
            map.put("mas.certs.NextAttemptDelay", (certManager.getNextAttemptDelay() / 1000) + "s");
        }
        map.putAll(getMasSelector().getDebugInfo());

        map.put("mas.connmethods.WiFi", formatConnMethods(wifiConnMethods));
        map.put("mas.connmethods.Mobile", formatConnMethods(mobileConnMethods));
        map.put("mas.connection.WiFi", masClientState.getConnectorDebugInfo(InterfaceType.WiFi));
        map.put("mas.connection.Mobile", masClientState.getConnectorDebugInfo(InterfaceType.Mobile));

        Map<String, Integer> flowCounts = getMasClientInfoFlowCounts();

        if (flowCounts != null) {
            String[] keys = {
                    "flow-counts.native-udp-sockets",
                    "flow-counts.native-tcp-sockets",
                    "flow-counts.mpdp-sockets",
                    "flow-counts.mas-flows",
            };

            int flowTotal = 0;

            // The total sums only keys that are present and mapped to a debug key. Example: udp 3,
            // tcp 5, mpdp missing and mas flows 2 give a Total of 10 and no MpdpSockets entry.
            for (String key : keys) {
                Integer val = flowCounts.get(key);

                if (val == null) {
                    Logger.e(TAG, "MasClient info is missing value for key '" + key + "'");
                    continue;
                }

                String masDebugKey = masClientInfoToDebugInfo.get(key);

                if (masDebugKey == null) {
                    Logger.e(TAG, "MasClient info key '" + key + "' is missing matching debug info key");
                    continue;
                }

                flowTotal += val;
                map.put(masDebugKey, String.valueOf(val));
            }

            map.put("mas.flows.Total", String.valueOf(flowTotal));
        }

        map.put("mas.service.tunnel.IPv4Addresses", "[" + StringUtils.stringJoin(", ", getTunnelIPv4StrAddrs()) + "]");
        map.put("mas.service.tunnel.IPv6Addresses", "[" + StringUtils.stringJoin(", ", getTunnelIPv6StrAddrs()) + "]");
        map.put("mas.service.State",
                masClientState.getMasServiceState().toString());
        map.put("mas.service.Connectivity",
                masClientState.getMasServiceConnectivityState().toString());

        return map;
    }

    /**
     * @param iface Specifies the InterfaceType.
     * @return The String representation of the state of the current selected interface.
     */
    private String formatNetworkDebugInfo(InterfaceType iface) {
        // A null address set is reported as Disconnected. Otherwise the addresses are followed by
        // the SSID for Wi-Fi or the operator name for mobile.
        LinkedHashSet<InetAddress> ifaceFamAddrs = interfaceStateMonitor.getIfaceAddrs(iface);

        if (ifaceFamAddrs == null) {
            return "Disconnected";
        }

        StringBuilder b = new StringBuilder();

        b.append("Connected");
        b.append("; Local IP(s): ");
        b.append(InetUtils.formatInetAddresses(ifaceFamAddrs));

        if (InterfaceType.WiFi.equals(iface)) {
            b.append("; SSID: '").append(interfaceStateMonitor.getWifiSsid()).append("'");
        }
        else if (InterfaceType.Mobile.equals(iface)) {
            b.append("; Carrier: '").append(interfaceStateMonitor.getMobileOperatorName()).append("'");
        }

        return b.toString();
    }

    private static String formatConnMethod(ConnectionMethod conn) {
        StringBuilder b = new StringBuilder();

        b.append(conn.getAddress().getHostAddress())
                .append(":")
                .append(conn.getPort())
                .append(" ")
                .append(conn.getProtocol())
                .append(" ")
                .append((conn.getUnencrypted()) ? "Unencrypted" : "Encrypted");

        return b.toString();
    }

    private static String formatConnMethods(List<ConnectionMethod> conns) {
        if (conns == null || conns.isEmpty()) {
            return "No connection methods";
        }

        StringBuilder b = new StringBuilder();

        for (ConnectionMethod conn : conns) {
            // Methods are joined with newlines; a null or empty list gives the placeholder text
            // instead.
            if (b.length() > 0) {
                b.append("\n");
            }

            b.append(formatConnMethod(conn));
        }

        return b.toString();
    }

    /**
     * Tells MAS to add or remove the MAS servers for the given interface.
     * @param connMethods Map of interface index to the list of connection methods to use for that interface index
     */
    private void setMasIfaceConfigs(Map<InterfaceType, List<ConnectionMethod>> connMethods) {
        // Builds actions only for interfaces whose list differs from the previous one, then
        // replaces connectionMethods with the new map whether or not anything changed.
        Map<InterfaceType, List<ConnectionMethod>> oldConnMethods = connectionMethods;
        Set<InetAddress> addedRoutes = new HashSet<>();
        ArrayList<SetMasIfaceConfig.IfaceActionConfig> actions = new ArrayList<>();

        for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry : connMethods.entrySet()) {
            InterfaceType iface = entry.getKey();
            List<ConnectionMethod> ifaceConnMethods = entry.getValue();
            List<ConnectionMethod> oldIfaceConnMethods = oldConnMethods.get(iface);

            // List.equals compares element by element in order, so reordering the same methods
            // counts as a change. A null old list never equals the new one.
            if (ifaceConnMethods.equals(oldIfaceConnMethods)) {
                // Nothing to do; the methods for this interface are unchanged
                continue;
            }

            SetMasIfaceConfig.IfaceActionConfig ifaceAction = new SetMasIfaceConfig.IfaceActionConfig();
            ifaceAction.setIfaceIndex((byte)iface.ordinal());

            if (iface == InterfaceType.WiFi) {
                ifaceAction.setIfaceType(com.galvilio.protocol.auto.network.InterfaceType.WiFi);
            }
            else {
                ifaceAction.setIfaceType(com.galvilio.protocol.auto.network.InterfaceType.Mobile);
            }

            // The timeouts are set only when positive; otherwise the fields are left out of the
            // action.
            if (masConfig.connectTimeout > 0) {
                ifaceAction.setConTimeout(masConfig.connectTimeout);
            }

            if (masConfig.restartDelay > 0) {
                ifaceAction.setMethodListRestartDelay(masConfig.restartDelay);
            }

            // From API 21 a connected interface is restarted bound to its network (index =
            // ordinal), and a disconnected one is disabled, with no routes needed. Below API 21 a
            // route to each server is added and the action is always Restart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (interfaceStateMonitor.isConnected(iface)) {
                    ifaceAction.setAction(SetMasIfaceConfig.IfaceAction.Restart);
                    ifaceAction.setBindToNetwork((long) iface.ordinal());
                } else {
                    ifaceAction.setAction(SetMasIfaceConfig.IfaceAction.Disable);
                }

                ifaceAction.setNoRouteNeeded(true);
            }
            else {
                // Before Lollipop, routes to the MAS servers are configured over the interface
                for (ConnectionMethod connMethod : ifaceConnMethods) {
                    addedRoutes.add(connMethod.getAddress());

                    // An IllegalArgumentException from configureRoute only skips that route; the
                    // address is still recorded as added.
                    try {
                        interfaceRouteManager.configureRoute(connMethod.getAddress(), iface);
                    } catch (IllegalArgumentException e) {
                        Logger.d(TAG, e.getMessage());
                    }
                }

                ifaceAction.setAction(SetMasIfaceConfig.IfaceAction.Restart);
            }

            for (ConnectionMethod connMethod : ifaceConnMethods) {
                Logger.d(TAG, "Configuring MAS server connection over " + iface +
                          "; IfaceIndex: " + ifaceAction.getIfaceIndex() +
                          "; BindToNetwork: " + ifaceAction.getBindToNetwork() +
                          "; NoRouteNeeded: " + ((ifaceAction.getNoRouteNeeded()) ? "true" : "false") +
                          "; ConnectionMethod: " + formatConnMethod(connMethod)
                );
            }

            ifaceAction.setConMethods(ifaceConnMethods);
            actions.add(ifaceAction);
        }

        connectionMethods = connMethods;

        if (actions.isEmpty()) {
            Logger.d(TAG,"Connection methods unchanged; No need to update with a control message");
        }
        else {
            SetMasIfaceConfig msg = new SetMasIfaceConfig();
            msg.setHostId(MAS_HOST_ID);
            msg.setData(actions);

            Logger.d(TAG,  "Sending '" + msg.getClass().getSimpleName() + "' message");
            // Sent directly rather than through sendMessage, so it is neither queued nor gated on
            // masClientThread. socketConnected resends the methods on a new connection.
            socketMessageManager.send(msg, null);
        }

        // While the network is reachable, the selector retry is armed after every configuration,
        // so methods that never connect are replaced after nextMasServerDelay seconds.
        if (getNetworkAccessMonitor().canAccessNetwork()) {
            masSelectorRetrier.schedule(masConfig.nextMasServerDelay * 1000, true);
        }

        // Remove routes to servers that are no longer in use
        for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry : oldConnMethods.entrySet()) {
            // Addresses routed in this call are kept, and removeRoute is called for every other
            // address in the previous map, on that map's interface.
            for (ConnectionMethod connMethod : entry.getValue()) {
                if (!addedRoutes.contains(connMethod.getAddress())) {
                    interfaceRouteManager.removeRoute(connMethod.getAddress(), entry.getKey());
                }
            }
        }

        // Every interface is then enabled or disabled to match its physical state;
        // configureMasIface sends only when the state differs from the last one sent.
        for (InterfaceType interfaceType : InterfaceType.values()) {
            configureMasIface(interfaceType, interfaceStateMonitor.isConnected(interfaceType));
        }
    }

    /**
     * Tells MAS to enable or disable a given network interface if it hasn't already.
     */
    private synchronized void configureMasIface(InterfaceType iface, boolean isConnected) {
        // Below API 21 this only adds the interface's routes to the system, on every call. Example
        // from API 21: Wi-Fi connected with no entry sends EnableMasIface with force reconnect,
        // connected again sends nothing, and disconnected sends DisableMasIface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, only add the routes for the interface to the system
            interfaceRouteManager.addRoutesToSystem(iface);
            return;
        }

        Boolean desiredIfaceState = desiredMasIfaceState.get(iface);

        if (desiredIfaceState != null && desiredIfaceState.booleanValue() == isConnected) {
            return;
        }

        desiredMasIfaceState.put(iface, isConnected);

        if (isConnected) {
            Logger.d(TAG, "Enabling MAS interface over " + iface + "[" + iface.ordinal() + "]; ForceReconnect: true");

            EnableMasIface msg = new EnableMasIface();
            msg.setHostId(MAS_HOST_ID);
            msg.setIfaceIndex((byte)iface.ordinal());
            msg.setBindToNetwork((long) iface.ordinal());
            msg.setForceReconnect(true);
            socketMessageManager.send(msg, null);
        } else {
            Logger.d(TAG, "Disabling MAS interface over " + iface + "[" + iface.ordinal() + "]; Physical interface is not connected");

            DisableMasIface msg = new DisableMasIface();
            msg.setHostId(MAS_HOST_ID);
            msg.setIfaceIndex((byte)iface.ordinal());
            socketMessageManager.send(msg, null);
        }
    }

    private boolean hasConnectionMethod() {
        return hasConnectionMethod(connectionMethods);
    }

    @VisibleForTesting
    static boolean hasConnectionMethod(Map<InterfaceType, List<ConnectionMethod>> connMethods){
        // True if any interface has at least one method; an empty map or only empty lists give
        // false.
        for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry : connMethods.entrySet()){
            if(!entry.getValue().isEmpty()) return true;
        }
        return false;
    }

    /**
     * Writes an InterfaceState event to the AnalyticsUploader
     *
     * @param interfaceType The interface whose state is reported.
     */
    private void writeInterfaceStateEvent(InterfaceType interfaceType) {
        // Every analytics writer returns at once when analyticsConfig is null, and write failures
        // are printed and dropped.
        if (masConfig.analyticsConfig == null)
            return;

        InterfaceState event = new InterfaceState();
        event.networkType = AnalyticsHelpers.convertInterfaceType(interfaceType);
        // The network name is the SSID for Wi-Fi and the operator name for any other interface.
        event.networkName = InterfaceType.WiFi.equals(interfaceType) ? interfaceStateMonitor.getWifiSsid() :
                interfaceStateMonitor.getMobileOperatorName();
        event.state = interfaceStateMonitor.isConnected(interfaceType) ?
                InterfaceState.State.Enabled : InterfaceState.State.Disabled;

        try {
            AnalyticsUploader.analyticsWriteEvent(event);
        } catch (JSONException | SchemaViolationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a MasServerEvent to the AnalyticsUploader
     */
    private void writeMasServerEvent() {
        if (masConfig.analyticsConfig == null)
            return;
        MasServer event = new MasServer();
        event.masServerName = masConfig.masServerName;
        // Fields stay null when there is nothing to report, such as no resolved methods or no
        // failed servers. Server addresses are collected across all interfaces, so an address
        // selected for both appears twice.
        if(getMasSelector() != null) {
            // Last resolved list of server IP addresses.
            if(getMasSelector().hasConnMethods()) {
                event.serverIpAddrs = new ArrayList<>();
                Map<InterfaceType, List<ConnectionMethod>> connMethods =
                        getMasSelector().getConnMethods();
                for (List<ConnectionMethod> li : connMethods.values())
                    for (ConnectionMethod m : li)
                        event.serverIpAddrs.add(m.getAddress().getHostAddress());
            }
            // Failed server names.
            if(!getMasSelector().getFailedServers().isEmpty()) {
                event.failedServers = new ArrayList<>();
                Map<MasSelector.NamePort, Long> failedServers =
                        getMasSelector().getFailedServers();
                for (Map.Entry<MasSelector.NamePort, Long> li : failedServers.entrySet()) {
                    event.failedServers.add(li.getKey().name);
                }
            }
        }
        // The tunnel IP addresses.
        if (!tunnelV4Addrs.isEmpty() || !tunnelV6Addrs.isEmpty()) {
            event.tunnelIpAddrs = new ArrayList<>();
            for(Inet4Address ip : tunnelV4Addrs)
                event.tunnelIpAddrs.add(ip.getHostAddress());
            for(Inet6Address ip : tunnelV6Addrs)
                event.tunnelIpAddrs.add(ip.getHostAddress());
        }
        // The tunnel DNS IP addresses.
        if (!dnsV4Addrs.isEmpty() || !dnsV6Addrs.isEmpty()) {
            event.tunnelDnsAddrs = new ArrayList<>();
            for(InetSocketAddress sa : dnsV4Addrs)
                event.tunnelDnsAddrs.add(sa.getAddress().getHostAddress());
            for(InetSocketAddress sa : dnsV6Addrs)
                event.tunnelDnsAddrs.add(sa.getAddress().getHostAddress());
        }

        try {
            AnalyticsUploader.analyticsWriteEvent(event);
        } catch (JSONException | SchemaViolationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a MasConfigChange event to the AnalyticsUploader
     */
    private void writeMasConfigChangeEvent() {
        if (masConfig.analyticsConfig == null)
            return;

        // Enums map by name through fromString, a missing Wi-Fi or mobile connection is skipped,
        // and an empty list becomes null. The local masConfig shadows the field, so configured
        // values are read through this.masConfig.
        List<NetworkConnectionMethod> connections = new ArrayList<>();
        MasConnection[] masConnections = {
                masConfig.wifiConnection,
                masConfig.mobileConnection
        };

        for (MasConnection masConnection : masConnections) {
            if (masConnection == null)
                continue;

            NetworkConnectionMethod connection = new NetworkConnectionMethod();
            connection.ipAddress = masConnection.ip.getHostAddress();
            connection.port = masConnection.port;
            if (masConnection.encryptionMode != null)
                connection.encryptionMode = EncryptionMode.fromString(masConnection.encryptionMode.name());
            connections.add(connection);
        }

        com.galvilio.ncp.web.client.auto.types.la.MasConfig masConfig = new com.galvilio.ncp.web.client.auto.types.la.MasConfig();
        masConfig.masConnections = connections.isEmpty() ? null: connections;
        masConfig.masServerName = this.masConfig.masServerName;
        masConfig.masDefaultPortNumber = this.masConfig.masDefaultPortNumber;
        if (this.masConfig.encryptionMode != null)
            masConfig.encryptionMode = EncryptionMode.fromString(this.masConfig.encryptionMode.name());
        masConfig.certificateUrl = this.masConfig.certificateUrl;
        masConfig.cipherList = this.masConfig.cipherList;
        if (this.masConfig.defaultScheduler != null)
            masConfig.defaultScheduler = SchedulerType.fromString(this.masConfig.defaultScheduler.name());
        masConfig.thresholdSeamlessQualityThreshold =
                AnalyticsHelpers.convertQualityCriteria(this.masConfig.thresholdSeamlessQualityThreshold);
        masConfig.spillOverConfig =
                AnalyticsHelpers.convertSpillOverConfig(this.masConfig.singleStreamConfig);
        // connectTimeout and restartDelay are narrowed to int. nextMasServerDelay is reported as
        // masServerConnectTimeout, and native fallback is true only for FallbackOnly.
        masConfig.connectTimeout = (int)this.masConfig.connectTimeout;
        masConfig.restartDelay = (int)this.masConfig.restartDelay;
        masConfig.masServerConnectTimeout = this.masConfig.nextMasServerDelay;
        masConfig.masServerAttemptsBeforeFail = this.masConfig.masServerAttemptsBeforeFail;
        masConfig.masServerFailDuration = this.masConfig.masServerFailDuration;
        masConfig.masConnectivityGracePeriod = this.masConfig.masConnectivityGracePeriod;
        if (this.masConfig.masMobileBehaviour != null)
            masConfig.masMobileBehaviour = com.galvilio.ncp.web.client.auto.types.la.MasConfig.MasMobileBehaviour.fromString(this.masConfig.masMobileBehaviour.name());
        if (this.masConfig.masServiceMode != null)
            masConfig.masServiceMode = com.galvilio.ncp.web.client.auto.types.la.MasConfig.MasServiceMode.fromString(this.masConfig.masServiceMode.name());
        masConfig.trafficStatsHistoryMaxDuration = this.masConfig.trafficStatsHistoryMaxDuration;
        masConfig.nativeConnectionFallbackEnabled = (this.masConfig.nativeBypassBehaviour == NativeBypassBehaviour.FallbackOnly);
        masConfig.analyticsConfig = AnalyticsHelpers.convertAnalyticsConfig(this.masConfig.analyticsConfig);

        MasConfigChange event = new MasConfigChange();
        event.masConfig = masConfig;
        try {
            AnalyticsUploader.analyticsWriteEvent(event);
        } catch (JSONException | SchemaViolationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes Data Usage events to the AnalyticsUploader
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void writeNetworkTrafficEvent() {
        // Reports traffic per interface since the last stored sample. Totals are queried from time
        // 0 to now, and previous totals are kept in the analyticsData preferences under keys built
        // from the interface ordinal and subscriber ID, so each subscriber ID has its own
        // baseline.
        if (masConfig.analyticsConfig == null)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                !PermissionsHelper.hasUsageMonitoringPermission(context) ||
                networkStatsManager == null) {
            return;
        }

        SharedPreferences analyticsSharedPrefs = context.getSharedPreferences("analyticsData",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = analyticsSharedPrefs.edit();

        long currentTime = System.currentTimeMillis();

        for (InterfaceType interfaceType : InterfaceType.values()) {
            // Mobile is skipped without READ_PHONE_STATE or a TelephonyManager, because its query
            // needs the subscriber ID.
            if (InterfaceType.Mobile.equals(interfaceType) &&
                    (!PermissionsHelper.hasPermission(context, "android.permission.READ_PHONE_STATE") ||
                    telephonyManager == null)) {
                continue;
            }

            NetworkStats.Bucket bucket = null;
            String subscriberId = null;

            try {
                subscriberId = (InterfaceType.Mobile.equals(interfaceType)) ?
                        telephonyManager.getSubscriberId() : "";
                bucket = networkStatsManager.querySummaryForDevice(
                        interfaceType.toAndroidNetworkType(), subscriberId, 0, currentTime);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // A failed query leaves bucket or subscriberId null and skips the interface without
            // touching its stored totals.
            if (bucket == null || subscriberId == null)
                continue;

            Traffic event = new Traffic();
            event.networkType = AnalyticsHelpers.convertInterfaceType(interfaceType);
            event.trafficType = Traffic.TrafficType.DeviceTraffic;

            String txKey = "LastTrafficStats_Interface_" + interfaceType.ordinal() +
                    "_" + subscriberId + "__tx_bytes";
            String rxKey = "LastTrafficStats_Interface_" + interfaceType.ordinal() +
                    "_" + subscriberId + "__rx_bytes";
            long lastTxBytes = analyticsSharedPrefs.getLong(txKey, 0);
            long lastRxBytes = analyticsSharedPrefs.getLong(rxKey, 0);
            // The counters went backwards (e.g. after a reboot); only store the new values
            if (lastTxBytes > bucket.getTxBytes() || lastRxBytes > bucket.getRxBytes()) {
                editor.putLong(txKey, bucket.getTxBytes());
                editor.putLong(rxKey, bucket.getRxBytes());
                continue;
            }
            // Example: a stored tx of 10,485,760 and a current tx of 13,631,488 bytes give
            // 3,145,728 bytes, or 3.0 MB. With nothing stored the baseline is 0, so the first
            // event reports the whole total.
            event.txMegabytesDelta = (bucket.getTxBytes() - lastTxBytes) / 1024.0 / 1024.0;
            event.rxMegabytesDelta = (bucket.getRxBytes() - lastRxBytes) / 1024.0 / 1024.0;

            try {
                AnalyticsUploader.analyticsWriteEvent(event);
            } catch (JSONException | SchemaViolationException e) {
                e.printStackTrace();
                continue;
            }

            // Totals are stored only after the event was written, so the traffic from a failed
            // write is included in the next delta. apply() commits every interface's keys together
            // after the loop.
            editor.putLong(txKey, bucket.getTxBytes());
            editor.putLong(rxKey, bucket.getRxBytes());
        }

        editor.apply();
    }

    @VisibleForTesting
    void updateFailedIfaces(InterfaceType iface, MasClientState.IfaceState state) {
        // Marked failed when Disconnected is reported while access is allowed, the interface is
        // up, and it has no record or was last Connected; or when attempts exceed the limit,
        // whatever the status. Example with limit 3: 4 attempts fail even when Connected.
        if ((state.status == IfaceStatus.Disconnected &&
                getNetworkAccessMonitor().isNetworkAccessAllowed() &&
                getInterfaceStateMonitor().isConnected(iface) &&
                (!ifaceHadConnection.containsKey(iface) ||
                ifaceHadConnection.get(iface).booleanValue())) ||
                state.connectionAttempts > masServerAttemptsBeforeFail()) {
            Logger.v(TAG, "Marking interface " + iface.toString() + " as FAILED; status: " +
                    state.status.toString() +
                    "; connectionAttempts: " + state.connectionAttempts +
                    "; networkAccessAllowed: " + getNetworkAccessMonitor().isNetworkAccessAllowed() +
                    "; interfaceConnected: " + getInterfaceStateMonitor().isConnected(iface));
            ifaceFailed.put(iface, Boolean.TRUE);
        }
        // If the interface is connected, remember that it works
        else if (state.status == IfaceStatus.Connected) {
            // A Connected report within the attempt limit clears the failure and records a working
            // connection.
            ifaceFailed.put(iface, Boolean.FALSE);
            ifaceHadConnection.put(iface, Boolean.TRUE);
        }

        // Recording FALSE on each Disconnected means only the first Disconnected after a
        // connection can mark the interface failed through the status rule.
        if (state.status == IfaceStatus.Disconnected) ifaceHadConnection.put(iface, Boolean.FALSE);
    }

    @VisibleForTesting
    boolean hasFailedIfaces() {
        // True if any interface is currently marked failed.
        for (Map.Entry<InterfaceType, Boolean> entry : ifaceFailed.entrySet()) {
            if (entry.getValue().booleanValue()) {
                return true;
            }
        }

        return false;
    }

    @VisibleForTesting
    int masServerAttemptsBeforeFail() { return masConfig.masServerAttemptsBeforeFail; }

    /*
     * Getters for underlying objects, so that tests can replace them.
     */

    /**
     * Gets the MasSelector instance used by this MasClientController to find MAS server to connect to.
     */
    @VisibleForTesting
    MasSelector getMasSelector() {
        // Null until start() runs; the callbacks and checks that call this rely on start() having
        // run first.
        return masSelector;
    }

    /**
     * Gets the NetworkAccessMonitor instance used by this MasClientController.
     */
    @VisibleForTesting
    NetworkAccessMonitor getNetworkAccessMonitor() {
        return networkAccessMonitor;
    }

    /**
     * Gets the InterfaceStateMonitor instance used by this MasClientController.
     */
    protected InterfaceStateMonitor getInterfaceStateMonitor() {
        return interfaceStateMonitor;
    }

    /*
     * Hooks for subclasses; they do nothing by default.
     */
    protected void checkInterfaceState() { }
    /**
     * Called only when enableTunnel or disableTunnel flips the desired tunnel state.
     */
    protected void desiredTunnelStateChanged(boolean enabled) { }
    /**
     * Called after the four tunnel and DNS address fields have been replaced.
     */
    protected void masAddressesUpdated() { }
    protected void masServiceStateUpdated(MasServiceState state) { }
    protected void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState) { }
    protected void masQualityUpdated(Map<InterfaceType, IfaceQuality> ifaceQuality) { }
    protected void masSeamlessReplicatingUpdated(boolean isReplicating) { }
    protected void masSeamlessSelectedIfaceUpdated(InterfaceType selectedIface) { }
    protected void trafficStatsUpdated(TrafficStatsDataPoint msg) {}
    protected void wifiIdsChanged(String newSsid, String newBssid) { }
    /**
     * With this default, checkHiPri releases HiPri in Vpn mode whenever connection methods and
     * certificates are present.
     */
    protected boolean isVpnEnabled() { return false; }
}
