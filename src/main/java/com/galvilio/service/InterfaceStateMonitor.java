package com.galvilio.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.VisibleForTesting;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.galvilio.network.ConnectivityHelper;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.NetworkData;
import com.galvilio.utilities.InetUtils;
import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitors network interfaces on the system and makes the information available to the user.
 * It also polls for changes if they can't be detected otherwise (such as for the WiFi SSID/BSSID)
 */
public class InterfaceStateMonitor
{
    /**
     * Tag for log messages from this class.
     */
    private static final String TAG = InterfaceStateMonitor.class.getName();

    /**
     * Time to wait between subsequent polls (in milliseconds)
     */
    private static final long POLL_DELAY = 500;

    /**
     * Time until repeated polling should be stopped after the most recent event (in milliseconds)
     */
    private static final long POLLING_TIME = 4000;

    /**
     * Object for scheduling/executing various tasks
     */
    private final ServiceWorker serviceWorker;

    /**
     * Helper for querying the state of the system's networks
     */
    private final ConnectivityHelper conHelper;

    /**
     * Android WiFi Manager
     */
    private final WifiManager osWifiMgr;

    /**
     * Android Telephony Manager
     */
    private final TelephonyManager osTelMgr;

    /**
     * Only set by the constructor. start() registers powerStateListener with it on API 23 and
     * above, and stop() unregisters it whenever it is non-null.
     */
    private PowerStateMonitor powerStateMonitor;

    /**
     * Object holding information about the most recent polling requests and polling status
     */
    private final InterfacePoller interfacePoller = new InterfacePoller();

    /**
     * The context used by InterfaceStateMonitor
     */
    private final Context context;

    /**
     * An interface used to send notifications about interface state change
     */
    public interface InterfaceStateListener
    {
        /**
         * Notifies the user that the connectivity state has changed (or potentially changed)
         *
         * @param type The interface for which the state might have changed.
         * @param connected A flag indicating whether the type interface is connected or not.
         */
        public void connectivityChanged(InterfaceType type, boolean connected);

        /**
         * Notifies the user that the interface we are currently using has changed
         *
         * @param newDefaultIface The new default interface type
         *                        It may be null if we're not connected on any interface
         */
        public void defaultInterfaceChanged(InterfaceType newDefaultIface);

        /**
         * Notifies the user that the airplane mode has been enabled or disabled
         *
         * @param enabled The new state of the airplane mode (if it's enabled or not)
         */
        public void airplaneModeChanged(boolean enabled);

        /**
         * Notifies the user that the WiFi SSID or BSSID has changed
         *
         * @param ssid The new SSID (may be null)
         * @param bssid The new BSSID (may be null)
         */
        public void wifiIdsChanged(String ssid, String bssid);

        /**
         * Requests that the user verifies the state of all active interfaces
         * if he uses that information.
         */
        public void checkInterfaceState();
    }

    /**
     * Keeps track of poll scheduling, making sure that poll requests don't get duplicated and stop executing
     * after POLLING_TIME milliseconds unless they are requested again.
     */
    class InterfacePoller implements Runnable
    {
        /**
         * Time when polling should stop.
         *
         * Set to 0 if polling is not currently scheduled
         */
        private long pollEndTime = 0;

        /**
         * Schedules polling until the provided time.
         *
         * @param time the time in milliseconds (from epoch) - until when polling should be performed.
         */
        synchronized void schedulePollUntil(long time)
        {
            // The order matters. scheduleOnce() queues a run only while pollEndTime is 0, so
            // assigning the end time first would stop an idle poller from ever being queued. The
            // real end time then overwrites the marker value of 1.
            scheduleOnce();
            pollEndTime = time;
        }

        /**
         * Makes sure that polling is started.
         *
         * Polling is only started if it was not already scheduled.
         */
        synchronized void scheduleOnce()
        {
            // 0 means nothing is queued or scheduled, and any non-zero value means a run is
            // pending. Events that arrive during a polling window therefore only move the end time
            // forward and do not queue duplicate runs.
            if (pollEndTime == 0)
            {
                // The first poll is queued directly without POLL_DELAY. Later polls are
                // rescheduled by run().
                serviceWorker.queueImportant(this);

                // Any value > 0 really
                pollEndTime = 1;
            }
        }

        /**
         * Stops polling.
         */
        public synchronized void stop()
        {
            // Cancel only when a run is pending. Either way the poller is left idle so the next
            // scheduleOnce() queues again.
            if (pollEndTime != 0)
            {
                serviceWorker.cancel(this, true);
            }

            pollEndTime = 0;
        }

        /**
         * The actual polling implementation.
         * INTERNAL USE ONLY! DO NOT CALL!
         */
        @Override
        public void run()
        {
            // This decides under the lock whether to poll again. For example, with an event at
            // time t the end time is t + 4000. Each run before then reschedules itself 500 ms
            // later, giving about 8 more polls. The first run at or after the end time resets
            // pollEndTime to 0. The marker value 1 set by scheduleOnce() alone is always in the
            // past, so that produces exactly one poll.
            synchronized (this)
            {
                // Have we scheduled again?
                if (System.currentTimeMillis() < pollEndTime)
                {
                    serviceWorker.schedule(this, POLL_DELAY, true);
                }
                else
                {
                    pollEndTime = 0;
                }
            }

            // Note that reporting state happens out of the synchronized block, so may be slow - that's fine
            checkInterfaceState();

            if (pollEndTime == 0)
            {
                Logger.d(TAG, "Done polling for interface state");
            }
        }
    }

    /**
     * A receiver for various system intents regarding network status
     */
    private final BroadcastReceiver broadcastIntentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent is ignored without polling.
            if (intent == null)
            {
                return;
            }

            // All three accepted actions do the same thing: they open or extend a POLLING_TIME
            // window of repeated polls, because the new state may not be readable at the moment
            // the intent arrives.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
            {
                Logger.d(TAG, "Got wifi state change intent");

                interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }
            else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            {
                Logger.d(TAG, "Got connectivity change intent");

                interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }
            else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()))
            {
                Logger.d(TAG, "Got airplane mode change intent");

                interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }
            else
            {
                // start() registers only the three actions above, so anything else is just logged.
                Logger.w(TAG, "Received unexpected Intent: " + intent.getAction());
            }
        }
    };

    /**
     * Listening for state changes in the mobile data network (such as when we get
     * IP address, but we don't necessarily get an interface state change event)
     */
    private final PhoneStateListener phoneListener = new PhoneStateListener()
    {
        // Mobile data changes may come with no connectivity broadcast, so they also extend the
        // polling window.
        @Override
        public void onDataConnectionStateChanged(int state)
        {
            Logger.d(TAG, "Got mobile data connection state change intent");

            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
        }

        // Service state changes extend the same window as data connection changes.
        @Override
        public void onServiceStateChanged(ServiceState serviceState)
        {
            Logger.d(TAG, "Got mobile service state change intent");

            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
        }
    };

    /**
     * This is registered only on API 23 and above. An idle mode change triggers one fresh poll.
     */
    private PowerStateMonitor.PowerStateListener powerStateListener = new PowerStateMonitor.PowerStateListener()
    {
        @Override
        public void idleModeChanged(boolean isIdleMode, boolean ignoreAnyBatteryOptimization)
        {
            // Locking on the monitor keeps this ordered against start() and stop(). Events that
            // arrive while stopped are dropped.
            synchronized (InterfaceStateMonitor.this)
            {
                if (!started)
                {
                    return;
                }

                // stop() resets pollEndTime to 0, so scheduleOnce() always queues a new run here.
                // Any remaining polling window is dropped, and the marker value 1 makes this a
                // single poll.
                interfacePoller.stop();
                interfacePoller.scheduleOnce();
            }
        }
    };

    /**
     * Created lazily in start() on API 23 and above and kept afterwards, so a restart registers
     * the same callback object again.
     */
    private ConnectivityManager.NetworkCallback networkCapablitiesListener;

    /**
     * Indicates if this class has been started.
     */
    private boolean started = false;

    /**
     * A list of currently connected interfaces (including the side effect that if an interface is
     * in the list than it is connected)
     */
    private Map<InterfaceType, LinkedHashSet<InetAddress>> connectedInterfaces = new HashMap<>();

    /**
     * A flag indicating whether we are currently in airplane mode
     */
    private boolean airplaneMode = false;

    /**
     * Current Wifi SSID (if known; null otherwise)
     */
    private String wifiSsid = null;

    /**
     * Current Wifi BSSID (if known; null otherwise)
     */
    private String wifiBssid = null;

    /**
     * Default interface type (the one we're currently using; may be null)
     */
    private InterfaceType defaultIfaceType = null;

    /**
     * List of listeners to notify about interface changes. Listeners are registered on the caller's
     * thread while the poller reports on the service worker, so each report loops over a snapshot.
     */
    private List<InterfaceStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * WifiManager is taken from the application context, so it is not tied to the lifetime of the
     * context that was passed in.
     */
    public InterfaceStateMonitor(Context context, ServiceWorker serviceWorker, PowerStateMonitor powerStateMonitor)
    {
        this.context = context;
        this.serviceWorker = serviceWorker;
        this.conHelper = new ConnectivityHelper((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        this.osWifiMgr = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        this.osTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.powerStateMonitor = powerStateMonitor;
    }

    /**
     * Starts the class.
     *
     * It starts monitoring network interfaces and other properties.
     */
    public void start()
    {
        // A repeated start() returns early, so receivers and callbacks are never registered twice.
        synchronized (this)
        {
            if (started)
            {
                return;
            }

            started = true;

            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

            context.registerReceiver(broadcastIntentReceiver, intentFilter);

            // The phone listener covers mobile data changes that the broadcasts above may miss.
            osTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

            // Network callbacks and the power state listener are used only on API 23 and above.
            // Older versions rely on the broadcasts and the phone listener alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (networkCapablitiesListener == null)
                {
                    networkCapablitiesListener = new ConnectivityManager.NetworkCallback()
                    {
                        @Override
                        public void onAvailable(Network network)
                        {
                            Logger.d(TAG, "Got network available callback");

                            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
                        }

                        @Override
                        public void onLost(Network network)
                        {
                            Logger.d(TAG, "Got network lost callback");

                            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
                        }

                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
                        {
                            Logger.d(TAG, "Got network capabilities changed callback");

                            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
                        }
                    };
                }

                // The request matches networks that have internet capability and either transport.
                // Multiple transport types in one request are alternatives.
                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

                // Without a ConnectivityManager no callback is registered, and polling is then
                // triggered only by the broadcasts and the phone listener.
                if (conHelper.getConnectivityManager() != null)
                {
                    conHelper.getConnectivityManager().registerNetworkCallback(networkRequestBuilder.build(), networkCapablitiesListener);
                }

                powerStateMonitor.registerListener(powerStateListener);
            }

            // We schedule a polling once, so the initial state gets checked
            interfacePoller.scheduleOnce();
        }
    }

    /**
     * Stops this class. It's a complete shutdown. To start it again call start() method.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public synchronized void stop()
    {
        // The started flag pairs each unregister below with the registration done in start().
        // unregisterReceiver() throws for a receiver that is not registered.
        if (!started)
        {
            return;
        }

        started = false;

        // The callback exists only if start() ran on API 23 and above.
        if (networkCapablitiesListener != null &&
                conHelper.getConnectivityManager() != null)
        {
            conHelper.getConnectivityManager().unregisterNetworkCallback(networkCapablitiesListener);
        }

        if (powerStateMonitor != null)
        {
            powerStateMonitor.unregisterListener(powerStateListener);
        }

        // LISTEN_NONE ends all callbacks to the phone listener.
        osTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        context.unregisterReceiver(broadcastIntentReceiver);

        // Event sources are removed before the poller is stopped, so none of them can queue
        // polling again afterwards. A poll already running returns early in checkInterfaceState()
        // because started is now false.
        interfacePoller.stop();
    }

    /**
     * Tries to wake the service and start re-checking network state.
     *
     * If the service is not started - it will do nothing.
     */
    public synchronized void schedulePolling()
    {
        // Requests made while stopped are ignored.
        if (!started)
        {
            return;
        }

        interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
    }

    /**
     * Finds out if an interface of a given type is connected.
     *
     * @param type The interface type we want to find out about
     * @return True if a given interface type is connected (has an IP address), false otherwise
     */
    public synchronized boolean isConnected(InterfaceType type)
    {
        // An interface counts as connected only if the last poll put it in the map, which on API
        // 23 and above also requires a validated network.
        return connectedInterfaces.containsKey(type);
    }

    /**
     * Tells whether any interface is connected or not.
     *
     * @return True if any interface is connected. False otherwise
     */
    public boolean isAnyConnected()
    {
        synchronized (this)
        {
            return !connectedInterfaces.isEmpty();
        }
    }

    /**
     * Returns IP addresses for a target interface type.
     *
     * @param type The interface type we want to get the addresses for.
     * @return A set of IP addresses configured on the interface that connects to the specified target.
     * Null if the interface is not connected at the moment.
     */
    public synchronized LinkedHashSet<InetAddress> getIfaceAddrs(InterfaceType type)
    {
        // Returns the set held in the map itself, not a copy. Returns null when the interface is
        // not connected.
        return connectedInterfaces.get(type);
    }

    /**
     * Tells if we are currently in airplane mode
     *
     * @return True if we are currently in airplane mode
     */
    public boolean isInAirplaneMode()
    {
        return airplaneMode;
    }

    /**
     * Returns the Wifi SSID (if known)
     * This value is only available if Wifi interface is connected (returns null in other cases)
     *
     * @return The SSID, or null.
     */
    public String getWifiSsid()
    {
        return wifiSsid;
    }

    /**
     * Returns the Wifi BSSID (if known)
     * This value is only available if Wifi interface is connected (returns null in other cases)
     *
     * @return The BSSID, or null.
     */
    public String getWifiBssid()
    {
        return wifiBssid;
    }

    /**
     * Returns the mobile operator name (if known)
     */
    public String getMobileOperatorName()
    {
        return osTelMgr.getNetworkOperatorName();
    }

    /**
     * @return the interface type we're currently using (or NULL if it is unknown).
     */
    public InterfaceType getDefaultInterface()
    {
        // Null when there is no default network at all, even if some interface is still in
        // connectedInterfaces.
        NetworkData nd = conHelper.getDefaultNetwork();

        if (nd == null)
        {
            return null;
        }

        // A missing type, or one with no InterfaceType mapping, falls through to the connected
        // interfaces from the last poll, with WiFi preferred over Mobile.
        if (nd.type != null)
        {
            InterfaceType type = nd.type.toInterfaceType();

            if (type != null)
            {
                return type;
            }
        }

        if (isConnected(InterfaceType.WiFi))
        {
            return InterfaceType.WiFi;
        }

        if (isConnected(InterfaceType.Mobile))
        {
            return InterfaceType.Mobile;
        }

        return null;
    }

    /**
     * A missing setting counts as off because the default is 0.
     */
    private boolean readIsInAirplaneMode()
    {
        // The key is a compile-time String constant that is inlined. Naming Settings.Global here
        // therefore does not load that class on versions below 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }

        return Settings.Global.getInt(context.getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Called from checkInterfaceState() with the monitor lock held, after connectedInterfaces has
     * been replaced, so isConnected() reflects the current poll. The wifiIdsChanged notification
     * is delivered while that lock is still held.
     */
    private void updateWifiIds()
    {
        String ssid = null;
        String bssid = null;

        // When WiFi is not connected, both ids end up null, so a disconnect is reported as a
        // change to null.
        if (isConnected(InterfaceType.WiFi))
        {
            try
            {
                if (osWifiMgr != null)
                {
                    WifiInfo wifiInfo = osWifiMgr.getConnectionInfo();

                    if (wifiInfo != null)
                    {
                        ssid = wifiInfo.getSSID();
                        // The BSSID is lowercased so that a difference in letter case alone is not
                        // reported as a change.
                        bssid = (wifiInfo.getBSSID() != null) ? wifiInfo.getBSSID().toLowerCase() : null;

                        // getSSID() wraps a name that decodes as UTF-8 in double quotes. Stripping
                        // them makes "\"home\"" become home. Other forms are kept as returned.
                        if (ssid.startsWith("\"") && ssid.endsWith("\""))
                        {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                    }
                }
            }
            catch (NullPointerException ex)
            {
                // Valid wifi interface, unknown SSID?
                // Or device not actually available?
            }
        }

        // Listeners get a single notification even if both the SSID and the BSSID changed.
        boolean isChanged = false;

        if (!ObjectUtils.equals(wifiSsid, ssid))
        {
            Logger.d(TAG, "Wifi SSID has changed: '" + wifiSsid + "' -> '" + ssid + "'");
            wifiSsid = ssid;
            isChanged = true;
        }

        if (!ObjectUtils.equals(wifiBssid, bssid))
        {
            Logger.d(TAG, "Wifi BSSID has changed: '" + wifiBssid + "' -> '" + bssid + "'");
            wifiBssid = bssid;
            isChanged = true;
        }

        if (isChanged)
        {
            wifiIdsChanged(wifiSsid, wifiBssid);
        }
    }

    /**
     * Returns false below API 23 and for a null network. Otherwise it returns true only once the
     * system has marked the network as validated.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isNetworkValidated(Network network)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            network != null)
        {
            NetworkCapabilities networkCapablities = conHelper.getNetworkCapabilities(network);
            return (networkCapablities != null && networkCapablities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        }

        return false;
    }

    /**
     * Performs the actual state check and reports any (potential) changes to the user
     *
     * Keep in mind that the change may have actually not been detected, and
     * that this method can be called just to provide updated information.
     *
     * The user should be prepared to receive the same state information more than once.
     */
    private void checkInterfaceState()
    {
        // These system queries run before the lock is taken, so callers of the synchronized
        // getters are not held up by them.
        SparseArray<NetworkData> connNetworks = conHelper.getConnectedNetworks();
        Map<InterfaceType, LinkedHashSet<InetAddress>> newConnIfaces = new HashMap<>();

        Set<InterfaceType> changedIfaces = new HashSet<>();
        boolean defaultIfaceChanged = false;
        boolean airplaneModeChanged = false;
        boolean isAirplaneModeNow = readIsInAirplaneMode();

        synchronized (this)
        {
            // A poll that runs after stop() changes nothing and notifies no one.
            if (!started)
            {
                return;
            }

            Logger.d(TAG, "Polling for interface state...");

            NetworkData nd = null;
            boolean isConnected = false;

            // Every InterfaceType is checked, so an interface that is absent from the connected
            // networks becomes disconnected.
            for (InterfaceType iface : InterfaceType.values())
            {
                LinkedHashSet<InetAddress> curAddrs = null;
                LinkedHashSet<InetAddress> prevAddrs = getIfaceAddrs(iface);

                boolean wasConn = connectedInterfaces.containsKey(iface);
                // Connected networks are keyed by the Android network type, not by InterfaceType.
                nd = connNetworks.get(iface.toAndroidNetworkType());

                // We want to make sure we ALWAYS check against
                // ConnectivityManager.TYPE_MOBILE and InterfaceType.Mobile...
                // If there are multiple mobile interfaces (for example mobile and mobile_helper),
                // checking is a bit complicated, as the interface type values returned by Android
                // may change between calls to ConnectivityManager.getAllNetworkInfo() (if multiple mobile
                // interfaces UP) and ConnectivityManager.getActiveNetworkInfo().getType() (when only
                // one mobile is UP)
                if (iface == InterfaceType.Mobile &&
                    nd == null)
                {
                    // ConnectivityManager.TYPE_MOBILE = 0
                    // ConnectivityManager.TYPE_MOBILE_HIPRI = 5
                    nd = connNetworks.get(ConnectivityManager.TYPE_MOBILE_HIPRI);
                }

                // Some interfaces may be connected, but with no internet access
                isConnected = (nd != null);

                // In Marshmallow+ we try to pay attention to whether the interface has internet access.
                // Note that we check the iface ONLY if it has some L2 connectivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isConnected)
                {
                    // An interface with a link but no validation counts as disconnected and
                    // contributes no addresses.
                    isConnected = isNetworkValidated(nd.androidNetwork);
                }

                if (isConnected)
                {
                    // Copying into a LinkedHashSet keeps the address order and decouples the
                    // stored set from nd.
                    curAddrs = new LinkedHashSet<>(nd.interfaceAddresses);
                    newConnIfaces.put(iface, curAddrs);
                }

                // An interface that was disconnected in both polls has null on both sides, which
                // compares equal, so nothing is reported.
                boolean sameAddrs = ObjectUtils.equals(prevAddrs, curAddrs);

                // A change is reported when the connection state flips or when the address set
                // differs, for example when a connected WiFi gains an IPv6 address.
                if (wasConn != isConnected || !sameAddrs)
                {
                    changedIfaces.add(iface);
                    Logger.d(TAG, iface.toString() + " state is " + (isConnected ? "connected" : "disconnected") +
                            "; Interface addresses: " + (sameAddrs ? "" : InetUtils.formatInetAddresses(prevAddrs) + " -> ") +
                            InetUtils.formatInetAddresses(curAddrs));
                }
            }

            // The whole map is replaced instead of being edited. Sets handed out earlier by
            // getIfaceAddrs() keep their old contents.
            connectedInterfaces = newConnIfaces;

            // This must come after the map swap, because getDefaultInterface() falls back on
            // isConnected() and so reads the new map.
            InterfaceType ifaceType = getDefaultInterface();

            if (defaultIfaceType != ifaceType)
            {
                defaultIfaceType = ifaceType;
                defaultIfaceChanged = true;

                Logger.d(TAG, "Default interface has changed to: " + defaultIfaceType);
            }

            if (airplaneMode != isAirplaneModeNow)
            {
                airplaneMode = isAirplaneModeNow;
                airplaneModeChanged = true;

                Logger.d(TAG, "Airplane mode has changed to: " + airplaneMode);
            }

            // This also runs after the swap, so the WiFi ids follow this poll's WiFi state.
            updateWifiIds();
        }

        // Reporting outside the synchronized block!
        for (InterfaceType type : changedIfaces)
        {
            // The local newConnIfaces is used, so the reported state matches this poll.
            connectivityChanged(type, newConnIfaces.containsKey(type));
        }

        if (defaultIfaceChanged)
        {
            defaultIfaceTypeChanged(defaultIfaceType);
        }

        if (airplaneModeChanged)
        {
            // The local value is used, not the field.
            airplaneModeChanged(isAirplaneModeNow);
        }

        // Sent after every completed poll, whether or not anything changed.
        for (InterfaceStateListener listener : listeners)
        {
            listener.checkInterfaceState();
        }
    }

    /**
     * Reports to the user that a connectivity state has changed.
     *
     * This may have been a false alarm, or the same state update may have been reported multiple times
     *
     * @param type The type of interface for which to report the connectivity change
     * @param connected The new (or potentially new) connectivity state of the interface.
     */
    @VisibleForTesting
    void connectivityChanged(InterfaceType type, boolean connected)
    {
        for (InterfaceStateListener listener : listeners)
        {
            listener.connectivityChanged(type, connected);
        }
    }

    /**
     * Reports to the user that the interface with which we should be communicating changed.
     *
     * This also means that the previous interface should not be used (anymore).
     * If this method has been called, it's guaranteed that the type of the interface has changed
     * compared to the last call of this method (or from the beginning of this class).
     */
    private void defaultIfaceTypeChanged(InterfaceType newIfaceType)
    {
        for (InterfaceStateListener listener : listeners)
        {
            listener.defaultInterfaceChanged(newIfaceType);
        }
    }

    @VisibleForTesting
    void airplaneModeChanged(boolean isAirplaneMode)
    {
        for (InterfaceStateListener listener : listeners)
        {
            listener.airplaneModeChanged(isAirplaneMode);
        }
    }

    private void wifiIdsChanged(String ssid, String bssid)
    {
        for (InterfaceStateListener listener : listeners)
        {
            listener.wifiIdsChanged(ssid, bssid);
        }
    }

    /**
     * Null is rejected. Duplicates are not checked, so a listener added twice receives every event
     * twice.
     */
    public void registerListener(InterfaceStateListener cb)
    {
        if (cb == null)
        {
            Logger.w(TAG, "Tried to register a null listener; Ignoring");
        }
        else
        {
            listeners.add(cb);
        }
    }

    public void unregisterListener(InterfaceStateListener cb)
    {
        // Removes only one occurrence of a listener that was added more than once.
        listeners.remove(cb);
    }
}
