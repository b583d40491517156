/*
 * Runs the SDK's Android VPN-capable service and hands clients one binder, with sub-interfaces for
 * quality, in-core traffic stats, system traffic stats, a logcat writer and the VPN. onCreate
 * builds the task scheduler, the service worker, licensing checkin and a client controller whose
 * hooks send state, connectivity, quality and seamless events to registered remote callbacks
 * through the worker. startService runs once, on the first bind or start command. It takes the
 * config from the start intent, the field or the stored file, then starts the controller, checkin,
 * traffic history, logcat writer, optional analytics and the VPN. Traffic stats take two paths:
 * core stats are pushed to callbacks, while system stats are polled on a thread into a
 * time-bounded history that clients read or pop. onDestroy stops everything and marks the service
 * shut down, so a later start throws.
 */
package com.galvilio.mas.sdk.internal;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import androidx.collection.ArrayMap;
import androidx.collection.CircularArray;
import android.telephony.TelephonyManager;

import com.galvilio.crashlytics.CrashlyticsHelper;
import com.galvilio.dns.DnsApi;
import com.galvilio.licensing.LicensingCheckin;
import com.galvilio.mas.MasStatsBase;
import com.galvilio.mas.sdk.ILogcatWriter;
import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.IMasServiceQuality;
import com.galvilio.mas.sdk.IMasServiceQualityCallback;
import com.galvilio.mas.sdk.IMasTrafficStats;
import com.galvilio.mas.sdk.IMasTrafficStatsCallback;
import com.galvilio.mas.sdk.IMasVpnService;
import com.galvilio.mas.sdk.ISystemTrafficStats;
import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.R;
import com.galvilio.mas.sdk.SystemTrafficStatsAction;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.mas.sdk.config.MasSchedulerType;
import com.galvilio.mas.sdk.config.NativeBypassBehaviour;
import com.galvilio.mas.sdk.config.SingleStreamConfig;
import com.galvilio.mas.sdk.internal.analytics.AnalyticsUploader;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.quality.QNS;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.NetworkType;
import com.galvilio.service.types.TrafficStatsDataPoint;
import com.galvilio.socket.SocketUtils;
import com.galvilio.utilities.ClientInfoManager;
import com.galvilio.utilities.PermissionsHelper;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskScheduler;
import com.galvilio.utilities.TaskSchedulerAndroid;
import com.galvilio.utilities.logger.AndroidLogcatWriter;
import com.galvilio.utilities.logger.LogcatWriterOpt;
import com.galvilio.utilities.logger.Logger;
import com.galvilio.vtunsocket.VTunSocketApi;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * This class is the main class of the MAS SDK.
 * It creates IMasService stub object that will be used to access the service.
 * It keeps track of connecting and disconnecting clients, and starts and stops the service as needed.
 * It also manages access to other, specialized interfaces of the MAS SDK, like the Quality API.
 */
public class MasServiceCore extends MasVpnService {
    /**
     * Config file name for loading MasConfig object. If it fails to load it, the object will be null.
     */
    private static final String MAS_CONFIG_FILE = "MasClientConfig";
    /**
     * Package.toString() puts the word "package" and a space before the package name, so this key
     * carries that prefix; senders must use this constant rather than typing the key out.
     */
    public static final String MAS_CONFIG_EXTRA_KEY = MasServiceCore.class.getPackage() + ".MAS_CONFIG";

    private static final String TAG = MasServiceCore.class.getName();

    /**
     * Sent as the SDK name in the analytics system event that startService writes.
     */
    private static final String SDK_NAME = "MasSDK (Android)";

    /**
     * Resource name for the licensing checkin parameters; both onCreate and the static
     * initClientInfo read it, so it must match in the service and the client process.
     */
    private static final String CHECKIN_PARAMS_NAME = "masSDKcheckinParams";

    /**
     * A list of IMasServiceCallback objects with currently connected clients.
     */
    private final RemoteCallbackList<IMasServiceCallback> serviceCallbacks = new RemoteCallbackList<>();

    /**
     * A list of IMasServiceQualityCallback objects with currently connected clients.
     */
    private final RemoteCallbackList<IMasServiceQualityCallback> qualityCallbacks = new RemoteCallbackList<>();

    /**
     * A list of IMasTrafficStatsCallback objects and a counter of registered clients.
     */
    private final RemoteCallbackList<IMasTrafficStatsCallback> masTrafficStatsCallbacks = new RemoteCallbackList<>();
    /**
     * Copy of the list's registered count, guarded by the lock on masTrafficStatsCallbacks;
     * register and unregister compare old and new values to start masStats on 0→1 and stop it on
     * 1→0, and onDestroy resets it to zero.
     */
    private int masTrafficStatsCallbackCount = 0;

    /** Recurring task scheduler used for running runners */
    private TaskScheduler taskScheduler;

    /**
     * Created in onCreate and handed to the licensing checkin; startService reads the subscriber
     * id from it for the analytics system event.
     */
    private ClientInfoManager clientInfo;
    private LicensingCheckin checkin;
    /**
     * Null until startService creates it, so startMonitoring refuses to poll before the service
     * has started.
     */
    private TrafficStatsHistory trafficStatsHistory;

    /**
     * Interval for polling system traffic stats, in milliseconds.
     */
    private static final int SYSTEM_TRAFFIC_STATS_POLL_INTERVAL = 1000;

    /**
     * Tracking polling thread. When null, polling loop has ended
     */
    private Thread pollingThread;

    /**
     * Listen for traffic stats updates in the core and broad cast them
     */
    private final MasStatsBase masStats = new MasStatsBase(MasClientController.MAS_HOST_ID, "mas", "s") {
        // Called when the core has fresh per-interface counters; builds one data point and pushes
        // it to every registered traffic stats callback.
        @Override
        public void trafficStatsUpdated() {
            // The timestamp is taken once, before the loop, so every interface in the data point
            // shares the same time.
            final long timestamp = System.currentTimeMillis();

            final Map<InterfaceType, TrafficStatsDataPoint.InterfaceData> newDataPoints = new HashMap<>();

            for (InterfaceType iface : InterfaceType.values()) {
                final MasIfaceTrafficStatsUpdate.TrafficStats ifaceTraffic = getTrafficForIface(iface);
                // Interfaces with no traffic record are left out; if all are missing, nothing is
                // broadcast.
                if (ifaceTraffic == null)
                    continue;
                final TrafficStatsDataPoint.InterfaceData ifaceData = new TrafficStatsDataPoint.InterfaceData(
                        ifaceTraffic.getBytesSent(),
                        ifaceTraffic.getBytesRcvd(), iface
                );
                newDataPoints.put(iface, ifaceData);
            }

            if (newDataPoints.isEmpty())
                return;

            final TrafficStatsDataPoint dp = new TrafficStatsDataPoint(newDataPoints, timestamp);

            // startService and onDestroy are synchronized on this same instance, so the isStarted
            // check cannot interleave with them.
            synchronized (MasServiceCore.this) {
                if (!isStarted)
                    return;
                // Broadcasting on the service worker keeps the stats callback from blocking on
                // calls into client processes.
                serviceWorker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // beginBroadcast returns the number of live callbacks and must be paired
                        // with finishBroadcast; a RemoteException from a dead client is ignored so
                        // the rest still get the update.
                        int count = masTrafficStatsCallbacks.beginBroadcast();

                        while (count > 0) {
                            count--;

                            try {
                                masTrafficStatsCallbacks.getBroadcastItem(count).masTrafficStatsUpdated(dp);
                            } catch (RemoteException ignored) {
                            }
                        }

                        masTrafficStatsCallbacks.finishBroadcast();
                    }
                }, 0, true);
            }
        }
    };

    /**
     * Analytics Uploader Object. If no configuration is provided, this variable will stay null.
     */
    private AnalyticsUploader analyticsUploader = null;

    private AndroidLogcatWriter logcatWriter = null;

    private boolean isStarted = false;

    /**
     * Set once the service has been destroyed, so that it is not started again.
     */
    private boolean isShutdown = false;

    /**
     * Binding with the VPN service action gets the platform VPN binder from the superclass; any
     * other bind starts the service and returns the main control binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }

        Logger.d(TAG, "onBind() called");

        // startService may return without starting when no config is available; the binder is
        // returned anyway, and a later start attempt can succeed once a config is set.
        startService();

        return serviceBinder;
    }

    /**
     * Setup order matters: the service worker runs on the task scheduler, the checkin needs both
     * clientInfo and the worker, and the native libraries are loaded before the controller that
     * uses them is built.
     */
    @Override
    public void onCreate() {
        Logger.setIsRelease(true);
        Logger.d(this.getClass().getName(), TAG + " created");

        MasService.initProcess(this);

        taskScheduler = new TaskSchedulerAndroid(this);
        taskScheduler.start();

        serviceWorker = new ServiceWorker(taskScheduler);
        serviceWorker.start();

        clientInfo = new ClientInfoManager(this);

        // Setting up Licensing to acquire customerId
        try {
            final String checkinParams = LicensingCheckin.getCheckinParams(CHECKIN_PARAMS_NAME);
            checkin = new LicensingCheckin(clientInfo, "com.galvilio.mas.sdk",
                    "1.0", checkinParams, this, serviceWorker);
        } catch (SecurityException | InvalidParameterException e) {
            // Checkin setup failures become IllegalStateException, so creating the service fails
            // instead of running without licensing.
            throw new IllegalStateException("Resources could not be verified: " + e.toString());
        }
        // Load native libraries
        DnsApi.loadLibraries(this);
        VTunSocketApi.loadLibraries(this);
        QNS.loadLibraries(this);
        SocketUtils.loadLibraries(this);
        AnalyticsUploader.loadLibraries(this);

        // The controller's hooks are overridden to call back into this service; every event that
        // reaches clients is scheduled on the worker, so the controller's own thread never blocks
        // on binder calls.
        clientController = new MasClientController(this, serviceWorker, clientInfo) {
            @Override
            protected boolean isVpnEnabled() {
                return MasServiceCore.this.isVpnEnabled();
            }

            @Override
            protected void checkInterfaceState() {
                MasServiceCore.this.checkInterfaceState();
            }

            @Override
            protected void desiredTunnelStateChanged(boolean enableTunnel) {
                MasServiceCore.this.desiredTunnelStateChanged(enableTunnel);
            }

            @Override
            protected void masServiceStateUpdated(final MasServiceState serviceState) {
                // When the state is Running, masServiceStateRunning runs at once, before the state
                // is queued for broadcast to clients.
                if (MasServiceState.Running.equals(serviceState)) {
                    masServiceStateRunning();
                }

                /** Schedule to run all users of state update and not block incoming calls */
                serviceWorker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The count is walked down to zero; each live client gets the state, and a
                        // RemoteException from a dead one is skipped.
                        int count = serviceCallbacks.beginBroadcast();

                        while (count > 0) {
                            count--;

                            try {
                                serviceCallbacks.getBroadcastItem(count).masServiceStateUpdated(serviceState);
                            } catch (RemoteException ignored) {
                            }
                        }

                        serviceCallbacks.finishBroadcast();
                    }
                }, 0, true);
            }

            @Override
            protected void masConnectivityStateUpdated(final MasServiceConnectivityState connState) {
                // Connectivity changes go only to the main service callbacks, not to quality
                // listeners.
                serviceWorker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        int count = serviceCallbacks.beginBroadcast();

                        while (count > 0) {
                            count--;

                            try {
                                serviceCallbacks.getBroadcastItem(count).
                                        masConnectivityStateUpdated(connState);
                            } catch (RemoteException ignored) {
                            }
                        }

                        serviceCallbacks.finishBroadcast();
                    }
                }, 0, true);
            }

            @Override
            protected void masQualityUpdated(final Map<InterfaceType, IfaceQuality> changedQualities) {
                // The changed keys are copied before scheduling, so the runnable walks a fixed set
                // of types; their values are still read from the map when it runs.
                final InterfaceType[] changedTypes = changedQualities.keySet().toArray(
                        new InterfaceType[changedQualities.size()]);

                serviceWorker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        int count = qualityCallbacks.beginBroadcast();

                        while (count > 0) {
                            count--;

                            try {
                                // Each client receives one call for each changed type; a
                                // RemoteException stops the remaining types for that client and
                                // moves on to the next. For example, two clients and changes on
                                // Wi-Fi and Mobile give up to four calls.
                                for (InterfaceType type : changedTypes) {
                                    IfaceQuality quality = changedQualities.get(type);

                                    qualityCallbacks.getBroadcastItem(count).masQualityUpdated(
                                            type.toNetworkType(), quality.metrics, quality.score);
                                }
                            } catch (RemoteException ignored) {
                            }
                        }

                        qualityCallbacks.finishBroadcast();
                    }
                }, 0, true);
            }

            @Override
            protected void masSeamlessReplicatingUpdated(final boolean isReplicating) {
                serviceWorker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The replication flag is delivered to quality listeners, not to the main
                        // service callbacks.
                        int count = qualityCallbacks.beginBroadcast();

                        while (count > 0) {
                            count--;

                            try {
                                qualityCallbacks.getBroadcastItem(count).
                                        masSeamlessIsReplicatingUpdated(isReplicating);
                            } catch (RemoteException ignored) {
                            }
                        }

                        qualityCallbacks.finishBroadcast();
                    }
                }, 0, true);
            }

            @Override
            protected void masSeamlessSelectedIfaceUpdated(final InterfaceType netType) {
                // A null interface means no selected network and is forwarded to clients as a null
                // network type.
                final NetworkType networkType = (netType != null) ? netType.toNetworkType() : null;

                serviceWorker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        int count = qualityCallbacks.beginBroadcast();

                        while (count > 0) {
                            count--;

                            try {
                                qualityCallbacks.getBroadcastItem(count).
                                        masSeamlessSelectedNetworkUpdated(networkType);
                            } catch (RemoteException ignored) {
                            }
                        }

                        qualityCallbacks.finishBroadcast();
                    }
                }, 0, true);
            }

            @Override
            protected void masAddressesUpdated() {
                // Address changes in the controller are applied to the VPN through the superclass.
                updateVpnAddresses();
            }

            @Override
            protected void wifiIdsChanged(String ssid, String bssid) {
                MasServiceCore.this.wifiIdsChanged(ssid, bssid);
            }
        };
    }

    /**
     * Keeps system traffic data points in time order, bounded by the span from the oldest to the
     * newest point rather than by a count. All access is synchronized on this object, and clearing
     * or popping calls notify() to wake a polling thread that waits while the history is full.
     */
    class TrafficStatsHistory {
        private final CircularArray<TrafficStatsDataPoint> history = new CircularArray<>();
        /**
         * Longest allowed span in milliseconds; startService builds it by multiplying the
         * configured seconds by 1000.
         */
        private final long maxHistoryDuration;

        public TrafficStatsHistory(long maxDuration) {
            maxHistoryDuration = maxDuration;
        }

        synchronized public void clearAllDataPoints() {
            Logger.d(TAG, "Clearing all " + history.size() + " data points");
            history.clear();
            // Wakes a polling loop waiting in trafficStatsHistory.wait() for room.
            notify();
        }

        /**
         * Returns false only when the history is full, which tells the poller to wait. Example
         * with a 60000 ms limit and the first point at 1000: a point at 62001 is 61001 ms out and
         * rejected, while one at 61000 is exactly 60000 and kept.
         */
        synchronized public boolean insertDataPoint(TrafficStatsDataPoint newDataPoint) {
            if (history.size() > 0) {
                if (newDataPoint.time - history.getFirst().time > maxHistoryDuration) {
                    Logger.d(TAG, "Trying to insert a new data point that is " +
                            (newDataPoint.time - history.getFirst().time) / 1000 +
                            "seconds after the start of the history. The maximum allowed is " +
                            maxHistoryDuration / 1000 + " seconds. Not adding any more until " +
                            "some have been cleared.");
                    return false;
                } else if (newDataPoint.time < history.getLast().time) {
                    Logger.d(TAG, "Trying to insert a new data point with time " +
                            newDataPoint.time +
                            " that is before the last data point's time: " +
                            history.getLast().time +
                            "; Dropping");
                    return true;
                }
            }
            history.addLast(newDataPoint);
            return true;
        }

        /**
         * A negative numPoints returns every point, zero returns an empty list, and a positive
         * value returns at most that many of the oldest points. PopDataPoints also removes what
         * was returned.
         */
        public List<TrafficStatsDataPoint> getDataPoints(int numPoints, SystemTrafficStatsAction action) {
            List<TrafficStatsDataPoint> results;
            synchronized (this) {
                Logger.d(TAG, "Request for " + (numPoints >= 0 ? numPoints : "all") +
                        " data points; action: " + action +
                        "; Total data points: " + history.size());
                results = new ArrayList<>();
                if (numPoints == 0) {
                    return results;
                }
                // Copies from the oldest point forward, so popFirst later removes exactly the
                // points that were returned.
                for (int i = 0; i < history.size(); i++) {
                    results.add(history.get(i));
                    if (numPoints > 0 && results.size() >= numPoints) break;
                }
                if (SystemTrafficStatsAction.PopDataPoints.equals(action)) {
                    for (int i = 0; i < results.size(); i++) {
                        // The "first" element is the currently first element in the records.
                        // Since we're iterating over the records, and removing elements from
                        // their start, this should result in clearing the first
                        // results.size() records.
                        history.popFirst();
                    }
                    Logger.d(TAG, "Cleared first " + results.size() +
                            " data points; Remaining data points: " + history.size());
                    // Popping frees room, so a poller waiting on a full history is woken.
                    notify();
                }
            }
            Logger.d(TAG, "Returning " + results.size() + " data points");
            return results;
        }
    }

    /**
     * Runs on pollingThread. Each pass checks usage access, reads device-wide Wi-Fi and mobile
     * byte totals from time 0 to now, stores them as one data point, waits while the history is
     * full and then sleeps for the poll interval.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void trafficStatsPollingLoop() {
        NetworkStatsManager nsm = clientController.getNetworkStatsManager();
        TelephonyManager tm = clientController.getTelephonyManager();
        // Without a NetworkStatsManager there is nothing to poll, so the thread ends at once.
        if (nsm == null) {
            return;
        }
        long lastPollingTimestamp = 0;
        // stopMonitoring both interrupts and clears pollingThread, so the identity check also ends
        // the loop if the interrupt arrives between checks.
        while (pollingThread == Thread.currentThread() && !Thread.currentThread().isInterrupted()) {
            try {
                // If usage access was revoked, stopMonitoring clears the monitoring flag and the
                // thread reference before this loop returns, so a later startMonitoring can start
                // it again.
                if (!systemTrafficStatsBinder.checkForPermission()) {
                    Logger.w(TAG, "No permission to check traffic stats");
                    systemTrafficStatsBinder.stopMonitoring();
                    return;
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "Error checking usage access permission: " + e.toString());
                return;
            }
            Logger.v(TAG, "Polling for native stats");
            try {
                long startTime = System.currentTimeMillis();
                NetworkStats.Bucket bucket;
                // The window from 0 to now makes each bucket a running device total, not the
                // traffic since the previous poll.
                bucket = nsm.querySummaryForDevice(ConnectivityManager.TYPE_WIFI,
                        null, 0, startTime);
                long bytesWiFiRcvd = bucket.getRxBytes();
                long bytesWiFiSent = bucket.getTxBytes();

                bucket = nsm.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE,
                        tm.getSubscriberId(), 0, startTime);
                long bytesMobileRcvd = bucket.getRxBytes();
                long bytesMobileSent = bucket.getTxBytes();
                // The time after both queries finish becomes the data point's timestamp.
                long endTime = System.currentTimeMillis();

                final Map<InterfaceType, TrafficStatsDataPoint.InterfaceData> newDataPoints =
                        new ArrayMap<>();
                newDataPoints.put(InterfaceType.WiFi, new TrafficStatsDataPoint.InterfaceData(
                        bytesWiFiSent, bytesWiFiRcvd, InterfaceType.WiFi));
                newDataPoints.put(InterfaceType.Mobile, new TrafficStatsDataPoint.InterfaceData(
                        bytesMobileSent, bytesMobileRcvd, InterfaceType.Mobile));

                // wait() needs the history's monitor; insertDataPoint locks the same object again,
                // which Java allows because the lock is reentrant.
                synchronized (trafficStatsHistory) {
                    boolean inserted = trafficStatsHistory.insertDataPoint(
                            new TrafficStatsDataPoint(newDataPoints, endTime));
                    Logger.v(TAG, "Native stats: WiFi: (" + bytesWiFiRcvd + "/" + bytesWiFiSent + "; " +
                                    "Mobile: " + bytesMobileRcvd + "/" + bytesMobileSent + "); " +
                                    "Polling started " +
                                "" + Math.abs(startTime - (lastPollingTimestamp + SYSTEM_TRAFFIC_STATS_POLL_INTERVAL)) + "ms " +
                            (startTime < lastPollingTimestamp + SYSTEM_TRAFFIC_STATS_POLL_INTERVAL ? "ahead of" : "behind") + " " +
                            "schedule; Getting stats took " + (endTime - startTime) + "ms");
                    lastPollingTimestamp = endTime;
                    // History is full; wait until some data points are cleared
                    if (!inserted) {
                        // wait() releases the history lock so getDataPoints or clearAllDataPoints
                        // can free room and notify; an interrupt from stopMonitoring throws
                        // InterruptedException here and ends the loop.
                        trafficStatsHistory.wait();
                    }
                }
            } catch (NullPointerException e) {
                Logger.e(TAG, "Error getting native network stats: " + e.toString());
                e.printStackTrace();
            } catch (RemoteException e) {
                Logger.e(TAG, "Error getting native network stats: " + e.toString());
            } catch (InterruptedException e) {
                Logger.e(TAG, "Thread interrupted while waiting: " + e.toString());
                return;
            }
            try {
                // An interrupt while sleeping ends the loop.
                Thread.sleep(SYSTEM_TRAFFIC_STATS_POLL_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** Asynchronous control */
    private final IMasService.Stub serviceBinder = new IMasService.Stub() {
        @Override
        public void registerCallback(IMasServiceCallback cb) throws RemoteException {
            if (cb == null) {
                Logger.e(TAG, "Can't register null callback");
                return;
            }

            // Right after registering, the current state and connectivity are pushed through the
            // controller hooks, which broadcast to every registered client, not just the new one.
            serviceCallbacks.register(cb);

            clientController.masServiceStateUpdated(getMasServiceState());
            clientController.masConnectivityStateUpdated(getMasServiceConnectivityState());
        }

        @Override
        public void unregisterCallback(IMasServiceCallback cb) throws RemoteException {
            if (cb == null) {
                Logger.e(TAG, "Can't unregister null callback");
                return;
            }

            serviceCallbacks.unregister(cb);
        }

        @Override
        public MasServiceState getMasServiceState() throws RemoteException {
            return clientController.getMasServiceState();
        }

        @Override
        public MasServiceConnectivityState getMasServiceConnectivityState() throws RemoteException {
            return clientController.getMasServiceConnectivityState();
        }

        @Override
        public String getWifiMasServer() throws RemoteException {
            return clientController.getFirstMasServer(InterfaceType.WiFi);
        }

        @Override
        public String getMobileMasServer() throws RemoteException {
            return clientController.getFirstMasServer(InterfaceType.Mobile);
        }

        @Override
        public List<String> getTunnelIPv4Addresses() throws RemoteException {
            return clientController.getTunnelIPv4StrAddrs();
        }

        @Override
        public List<String> getTunnelIPv6Addresses() throws RemoteException {
            return clientController.getTunnelIPv6StrAddrs();
        }

        @Override
        public void setMasServiceConfig(byte[] config) throws RemoteException {
            // Bytes that fail to deserialize are ignored. A valid config is stored and persisted,
            // but the running controller keeps the config it was started with.
            final MasConfig mConfig = MasConfig.deserialize(config);
            if (mConfig != null) {
                Logger.d(TAG, "Received new service configuration");
                setConfig(mConfig);
            } else {
                Logger.d(TAG, "Invalid configuration data received; Ignoring");
            }
        }

        @Override
        public boolean setMasMobileBehaviour(MasMobileBehaviour behaviour) throws RemoteException {
            return clientController.setMasMobileBehaviour(behaviour);
        }

        @Override
        public boolean setDefaultScheduler(MasSchedulerType sched) throws RemoteException {
            return clientController.setDefaultMasScheduler(sched);
        }

        @Override
        public boolean setSingleStreamConfig(SingleStreamConfig config) throws RemoteException {
            return clientController.setMasMultiPathSchedulerConfig(config);
        }

        @Override
        public boolean setNativeBypassBehaviour(NativeBypassBehaviour behaviour)
                throws RemoteException {
            return clientController.setNativeBypassBehaviour(behaviour);
        }

        @Override
        public boolean wakeUpMasService() throws RemoteException {
            return clientController.wakeUpMasService();
        }

        @Override
        public boolean checkConnectivity() throws RemoteException {
            // Only schedules a connectivity check; the result arrives later through connectivity
            // callbacks.
            return clientController.scheduleInterfaceConnectivityCheck();
        }

        @Override
        public IMasServiceQuality getQualityInterface() throws RemoteException {
            // asInterface on a local stub returns that stub, so callers in this process get the
            // object directly and remote callers get a proxy.
            return IMasServiceQuality.Stub.asInterface(qualityBinder);
        }

        @Override
        public IMasTrafficStats getMasTrafficStatsInterface() throws RemoteException {
            return IMasTrafficStats.Stub.asInterface(masTrafficStatsBinder);
        }

        @Override
        public ISystemTrafficStats getSystemTrafficStatsInterface() throws RemoteException {
            return ISystemTrafficStats.Stub.asInterface(systemTrafficStatsBinder);
        }

        @Override
        public ILogcatWriter getLogcatWriterInterface() throws RemoteException {
            return ILogcatWriter.Stub.asInterface(logcatWriterBinder);
        }

        @Override
        public IMasVpnService getVpnInterface() throws RemoteException {
            return IMasVpnService.Stub.asInterface(getVpnBinder());
        }

        @Override
        public Map getDebugInfo() throws RemoteException {
            return clientController.getDebugInfo();
        }

        @Override
        public void loadConfigData(String configData) throws RemoteException {
            clientController.loadConfigData(configData);
        }
    };

    /**
     * Asynchronous Quality control
     */
    private final IMasServiceQuality.Stub qualityBinder = new IMasServiceQuality.Stub() {
        @Override
        public void registerCallback(IMasServiceQualityCallback cb) throws RemoteException {
            synchronized (qualityCallbacks) {
                // A null callback is ignored silently, and the controller's listener notification
                // is skipped.
                if (cb != null) {
                    qualityCallbacks.register(cb);
                    clientController.masQualityListenerAdded();
                }
            }
        }

        @Override
        public void unregisterCallback(IMasServiceQualityCallback cb) throws RemoteException {
            synchronized (qualityCallbacks) {
                if (cb != null) {
                    qualityCallbacks.unregister(cb);
                    clientController.masQualityListenerRemoved();
                }
            }
        }

        @Override
        public QualityMetrics getQualityMetrics(NetworkType netType) throws RemoteException {
            IfaceQuality quality = clientController.getIfaceQuality(netType.toInterfaceType());
            // Returns null when the controller has no quality data for the interface yet.
            if (quality == null) {
                return null;
            }
            return quality.metrics;
        }

        @Override
        public QualityScore getQualityScore(NetworkType netType) throws RemoteException {
            IfaceQuality quality = clientController.getIfaceQuality(netType.toInterfaceType());
            if (quality == null) {
                return null;
            }
            return quality.score;
        }

        @Override
        public boolean getSeamlessIsReplicating() {
            return clientController.getSeamlessIsReplicating();
        }

        @Override
        public NetworkType getSeamlessSelectedNetwork() {
            InterfaceType netType = clientController.getSeamlessSelectedIface();
            // Null means no interface is currently selected.
            if (netType == null) {
                return null;
            }
            return netType.toNetworkType();
        }
    };

    /**
     * Asynchronous TrafficStats control
     */
    private final IMasTrafficStats.Stub masTrafficStatsBinder = new IMasTrafficStats.Stub() {
        @Override
        public void registerCallback(IMasTrafficStatsCallback cb) throws RemoteException {
            if (cb == null) {
                Logger.e(TAG, "Can't register null IMasTrafficStatsCallback");
                return;
            }

            Logger.d(TAG, "Registering IMasTrafficStatsCallback");

            synchronized (masTrafficStatsCallbacks) {
                // The idle state is read before registering, so only the change from zero to at
                // least one callback starts masStats. A first client starts it; a second one finds
                // it already running.
                final boolean wasIdle = masTrafficStatsCallbackCount <= 0;

                masTrafficStatsCallbacks.register(cb);

                // The count is re-read from the list rather than incremented, so it stays equal to
                // the list's own count, which also leaves out dead clients.
                masTrafficStatsCallbackCount = masTrafficStatsCallbacks.getRegisteredCallbackCount();

                if (wasIdle && masTrafficStatsCallbackCount > 0) {
                    masStats.start(getApplicationContext());
                }
            }
        }

        @Override
        public void unregisterCallback(IMasTrafficStatsCallback cb) throws RemoteException {
            if (cb == null) {
                Logger.e(TAG, "Can't unregister null IMasTrafficStatsCallback");
                return;
            }

            Logger.d(TAG, "Unregistering IMasTrafficStatsCallback");

            synchronized (masTrafficStatsCallbacks) {
                final boolean wasActive = masTrafficStatsCallbackCount > 0;

                masTrafficStatsCallbacks.unregister(cb);

                // If the callback was never registered, the count stays the same and masStats
                // keeps running.
                masTrafficStatsCallbackCount = masTrafficStatsCallbacks.getRegisteredCallbackCount();

                if (wasActive && masTrafficStatsCallbackCount <= 0) {
                    masStats.stop();
                }
            }
        }
    };

    /**
     * Controls the system stats polling thread. The monitoring flag and the thread reference
     * change only inside methods synchronized on this stub, so starting and stopping cannot
     * interleave.
     */
    private final ISystemTrafficStats.Stub systemTrafficStatsBinder = new ISystemTrafficStats.Stub() {
        private boolean monitoring = false;

        @Override
        public Intent requestMonitoringPermission() throws RemoteException {
            // Returns null when usage access is already granted; otherwise returns an Intent for
            // the client to launch so the user can grant it.
            if (checkForPermission()) {
                return null;
            }
            return PermissionsHelper.requestUsageMonitoringPermission();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public boolean checkForPermission() {
            return PermissionsHelper.hasUsageMonitoringPermission(MasServiceCore.this);
        }

        @Override
        synchronized public void startMonitoring() {
            if (monitoring) {
                return;
            }
            // The history exists only after startService, so polling cannot start before the
            // service has started.
            if (trafficStatsHistory == null) {
                Logger.w(TAG, "Service not started; Cannot start system traffic stats polling");
                return;
            }
            monitoring = true;
            Logger.d(TAG, "Starting system traffic stats polling");
            // The thread is assigned to pollingThread before it starts, so its first identity
            // check in the loop passes.
            pollingThread = new Thread() {
                @Override
                public void run() {
                    trafficStatsPollingLoop();
                }
            };
            pollingThread.start();
        }

        @Override
        synchronized public void stopMonitoring() {
            if (!monitoring) {
                return;
            }
            monitoring = false;
            Logger.d(TAG, "Stopping system traffic stats polling");
            // The interrupt wakes the thread from sleep or from a wait on the history, and
            // clearing the field ends the loop at its next check.
            pollingThread.interrupt();
            pollingThread = null;
        }

        @Override
        synchronized public boolean isMonitoring() throws RemoteException {
            return monitoring;
        }

        @Override
        synchronized public void clearAllDataPoints() throws RemoteException {
            // Clearing the history also wakes a poller waiting for room.
            trafficStatsHistory.clearAllDataPoints();
        }

        @Override
        public List<TrafficStatsDataPoint>
        getDataPoints(int numPoints, SystemTrafficStatsAction action) throws RemoteException {
            // Not synchronized on the stub; the history locks itself.
            return trafficStatsHistory.getDataPoints(numPoints, action);
        }
    };

    /**
     * Asynchronous LogcatWriter control
     */
    private final ILogcatWriter.Stub logcatWriterBinder = new ILogcatWriter.Stub() {

        @Override
        public boolean startWriter(String fileName, final LogcatWriterOpt options) throws RemoteException {
            if (logcatWriter == null) {
                Logger.w(TAG, "startWriter() called before logcatWriter is initialized; Cannot start");
                return false;
            }

            return logcatWriter.start(fileName, options);
        }

        @Override
        public void stopWriter() throws RemoteException {
            if (logcatWriter == null) {
                Logger.w(TAG, "stopWriter() called before logcatWriter is initialized; Nothing to do");
                return;
            }

            logcatWriter.stop();
        }

        @Override
        public boolean isStarted() throws RemoteException {
            return (logcatWriter != null) && logcatWriter.isStarted();
        }
    };

    /**
     * A MasConfig in the intent is applied before startService, so the first start uses it.
     * START_STICKY lets the system restart the service with a null intent, and the config then
     * comes from the field or the stored file.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
            throws NullPointerException, IllegalStateException {
        Logger.d(TAG, "onStartCommand() called");
        if (intent != null && intent.getExtras() != null) {
            Serializable s = intent.getExtras().getSerializable(MAS_CONFIG_EXTRA_KEY);
            if (s != null && (s instanceof MasConfig)) {
                Logger.d(TAG, "Using MasConfig received from starting intent");
                setConfig((MasConfig) s);
            }
        }
        startService();

        return START_STICKY;
    }

    /**
     * Common service startup method for both startService and bindService
     */
    synchronized protected void startService() {
        if (isStarted) {
            return;
        }

        initializeCrashlytics();

        Logger.d(TAG, "Trying to start the service");
        if (serviceMasConfig == null) {
            serviceMasConfig = readMasConfig(this);
            if (serviceMasConfig == null) {
                Logger.d(TAG, "Configuration not set and reading it from the file failed; Not starting the service");
                return;
            }
            Logger.d(TAG, "Configuration successfully read from the config file");
        }

        // Once onDestroy has run, this instance refuses to start again.
        if (isShutdown) {
            throw new IllegalStateException("Cannot start the service; Service has been stopped");
        }

        try {
            clientController.start(this, serviceMasConfig);
        } catch (IOException | CertificateException e) {
            // Controller startup failures become IllegalStateException and leave isStarted false.
            throw new IllegalStateException("Error starting client controller: " + e.toString());
        }
        checkin.start();
        isStarted = true;

        Logger.d(TAG, "Creating TrafficStatsHistory with duration " +
                serviceMasConfig.trafficStatsHistoryMaxDuration + "s");
        // The config gives the history span in seconds; for example, 300 becomes 300000 ms.
        trafficStatsHistory = new TrafficStatsHistory(serviceMasConfig.trafficStatsHistoryMaxDuration * 1000);

        logcatWriter = new AndroidLogcatWriter();

        // Analytics runs only when the config has an analytics section; if the uploader cannot be
        // created, the service still starts without it.
        if (serviceMasConfig.analyticsConfig != null) {
            try {
                analyticsUploader = new AnalyticsUploader(this, serviceMasConfig.analyticsConfig, serviceMasConfig.defaultScheduler);
            } catch (IllegalStateException e) {
                Logger.e(TAG, "Failed to create analytics uploader");
                e.printStackTrace();
            }

            if (analyticsUploader != null) {
                clientController.setAnalyticsUploader(analyticsUploader);

                Context context = getApplicationContext();
                String packageName = context.getPackageName();
                String packageVer = "";

                if (packageName != null) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                        // Builds the version text from versionName and versionCode, for example
                        // "2.1 (42)"; when the package lookup fails, it stays empty.
                        packageVer = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.e(TAG, "Failed to get package info for: " + packageName);
                        e.printStackTrace();
                    }
                }

                int ret = AnalyticsUploader.analyticsWriteSystemEvent(
                        clientInfo.getSubscriberId(), packageName, packageVer, SDK_NAME,
                        getResources().getString(R.string.build_data_git_hash));

                // Negative return codes are only logged; startup goes on.
                if (ret < 0) {
                    Logger.e(TAG, "Error writing system event; Ret: " + ret);
                }

                ret = analyticsUploader.analyticsUpdateSocketTagMap();

                if (ret < 0) {
                    Logger.e(TAG, "Error writing socket tag map event; Ret: " + ret);
                }

                analyticsUploader.startUploader();
            }
        }

        Logger.d(TAG, "Service is now started");

        // The VPN starts last, after the controller, checkin, history and analytics are in place.
        startVpnService();
    }

    /**
     * Reads the app's manifest meta-data and initializes Crashlytics only when at least one of the
     * two API key entries is present; a missing meta-data bundle or package leaves it off.
     */
    private void initializeCrashlytics() {
        Logger.d(TAG, "Checking for Fabric API key");
        ApplicationInfo appInfo;
        Bundle metaData;
        try {
            String mPackageName = getApplicationContext().getPackageName();
            appInfo = getPackageManager().getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;

            String crashlyticsApiKeyName = "com.crashlytics.ApiKey";
            String fabricApiKeyName = "io.fabric.ApiKey";

            if (metaData == null || (metaData.getString(crashlyticsApiKeyName) == null &&
                    metaData.getString(fabricApiKeyName) == null)) {
                Logger.d(TAG, "Couldn't find Fabric API key. Not initializing Crashlytics");
            } else {
                Logger.d(TAG, "Found Fabric API key. Initializing Crashlytics");
                CrashlyticsHelper.init(this,
                        getResources().getBoolean(R.bool.build_data_is_release),
                        getResources().getString(R.string.build_data_build_revision),
                        getResources().getString(R.string.build_data_build_time),
                        getResources().getString(R.string.build_data_build_host)
                );
            }

        } catch (PackageManager.NameNotFoundException e){
            Logger.d(TAG, "Package name not found. Unable to get Fabric API key and initialize Crashlytics");
        }
    }

    /**
     * Teardown order: stop checkin, then shut down and join the service worker so no queued
     * broadcast runs afterwards. Then stop the controller, scheduler, analytics, system polling,
     * core stats and logcat writer, and last set the flags that block a restart.
     */
    @Override
    synchronized public void onDestroy() {
        if (serviceWorker != null) {
            // checkin and serviceWorker are both created in onCreate, so a non-null worker means
            // checkin exists too.
            checkin.stop();

            serviceWorker.shutdown();

            try {
                serviceWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (clientController != null) {
            clientController.stop();
        }

        if (taskScheduler != null) {
            taskScheduler.stop();
            taskScheduler = null;
        }

        if (analyticsUploader != null) {
            analyticsUploader.stopUploader();
        }

        try {
            systemTrafficStatsBinder.stopMonitoring();
        } catch (RemoteException e) {
            Logger.e(TAG, "Error stopping traffic stats polling: " + e.toString());
        }

        synchronized (masTrafficStatsCallbacks) {
            // masStats is stopped only if callbacks had started it; zeroing the count keeps later
            // unregister calls from stopping it again.
            if (masTrafficStatsCallbackCount > 0) {
                masStats.stop();
                masTrafficStatsCallbackCount = 0;
            }
        }

        if (logcatWriter != null) {
            logcatWriter.stop();
        }

        isStarted = false;
        // Blocks this instance from being started again by a later bind or start command.
        isShutdown = true;

        Logger.d(TAG, "Service stopped");
    }

    /**
     * Use the supplied MasConfig object.
     */
    synchronized private void setConfig(MasConfig config) {
        if (config == null) {
            return;
        }
        // A running controller keeps its original config; the new one is only stored and written
        // to the file.
        if (isStarted) {
            Logger.d(TAG, "Setting new MasConfig; It will NOT be applied right away, since the service is already started");
        } else {
            Logger.d(TAG, "Setting new MasConfig");
        }
        serviceMasConfig = config;
        try {
            // The file write locks the class, as readMasConfig does, so a read and a write in this
            // process do not overlap.
            synchronized (MasServiceCore.class) {
                serviceMasConfig.serializeTo(this, MAS_CONFIG_FILE);
            }
        } catch (IOException e) {
            Logger.d(TAG, "Error writing configuration to a file");
            e.printStackTrace();
        }
    }

    /**
     * Attempts to read MasConfig object from file. If it fails, returns null.
     *
     * @return MasConfig object or null if there was an error reading the file.
     */
    public static MasConfig readMasConfig(Context ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException("Context is null");
        }

        MasConfig result = null;

        try {
            synchronized (MasServiceCore.class) {
                result = MasConfig.deserializeFrom(ctx, MAS_CONFIG_FILE);
            }
        } catch (IOException e) {
            Logger.d(TAG, "Reading config file failed: " + e.toString());
            result = null;
        }

        return result;
    }

    /**
     * Initializes client info manager on the side of the calling process.
     * @param context App context
     */
    public static void initClientInfo(Context context) {
        final String customerIdKey = "customerId";
        final ClientInfoManager clientInfo;
        clientInfo = new ClientInfoManager(context);

        final String res;
        try {
            final String checkinParams = LicensingCheckin.getCheckinParams(CHECKIN_PARAMS_NAME);
            res = LicensingCheckin.getResourceJSON(checkinParams).getString(customerIdKey);
        } catch (NullPointerException | SecurityException | InvalidParameterException | IllegalStateException | JSONException e) {
            return;
        }
        clientInfo.setCustomerId(res);
    }
}
