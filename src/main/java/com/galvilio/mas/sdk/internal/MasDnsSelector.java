package com.galvilio.mas.sdk.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.SparseArray;

import com.galvilio.dns.DnsAddrRecord;
import com.galvilio.dns.DnsApi;
import com.galvilio.dns.DnsSrvRecord;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasEncryptionMode;
import com.galvilio.network.ConnectivityHelper;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.network.TransportProtocol;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.InetAddressComparator;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Selects a MAS server through DNS SRV and address lookups. Servers that failed recently are
 * skipped. With ReturnStickiedIps, each address is kept on the same interface type across lookups.
 */
public abstract class MasDnsSelector extends MasSelector {
    private static final String TAG = LookupThread.class.getName();

    @SuppressWarnings("SpellCheckingInspection")
    private static final String[] ANDROID_DNS_PROPERTY_KEYS = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};

    private final Random rng = new Random();
    private LookupThread lookupThread = null;

    private NamePort currentServer = null;

    private final ConnectivityHelper conHelper;

    private Map<InetAddress, InterfaceType> stickyIps = new HashMap<>();

    private final MasConfig config;

    public enum SelectorOpt {
        /**
         * All resolved addresses are used for both Wi-Fi and mobile.
         */
        Default,

        /**
         * Resolved addresses are split between Wi-Fi and mobile.
         * Addresses that were assigned to an interface type during an earlier lookup
         * ("sticky" IP addresses) are assigned to the same interface type again,
         * the remaining ones are balanced between both lists.
         */
        ReturnStickiedIps,
    }

    private final SelectorOpt opt;

    @SuppressWarnings("Contract") // We get NPE if context is null
    public MasDnsSelector(final Context context, MasSelectorCallback callback, final ServiceWorker serviceWorker,
                          final MasConfig cfg, SelectorOpt opt) {
        super(callback, serviceWorker);

        // The configuration is validated first, and a missing or empty server name is rejected
        // before anything else is set up.
        cfg.validate();

        if ((cfg.masServerName == null) || (cfg.masServerName.isEmpty())) {
            throw new InvalidParameterException("Missing MAS server name");
        }

        config = cfg;
        this.opt = opt;

        // A null context causes a NullPointerException here.
        conHelper = new ConnectivityHelper((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        if ((conHelper == null) || (conHelper.getConnectivityManager() == null)) {
            throw new IllegalStateException("Couldn't get ConnectivityManager");
        }
    }

    /**
     * Runs one selection off the caller's thread: system DNS servers, then an SRV query, then
     * A/AAAA queries. The outcome goes to setConnMethods() under the selector's lock.
     */
    class LookupThread extends Thread {
        /**
         * This method gets the system DNS servers using SystemProperties class.
         * It is used for Android API versions before 21 (which is the first one supporting LinkProperties).
         *
         * @return List of DNS servers (empty if none could be obtained), or null on error.
         */
        private List<DnsApi.DnsServerConfig> getDnsServersFromSystemProperties() {
            List<DnsApi.DnsServerConfig> ret = new ArrayList<>();

            // The result is not used; the call is made only for its side effects.
            conHelper.getConnectedNetworks();

            try {
                // Calling below is equivalent to: SystemProperties.get(dnsName)
                @SuppressLint("PrivateApi")
                final Method getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class);

                for (final String dnsName : ANDROID_DNS_PROPERTY_KEYS) {
                    try {
                        //noinspection ConstantConditions
                        final String s = (String) getMethod.invoke(null, dnsName);

                        if ((s != null) && (!s.isEmpty())) {
                            // System DNS servers are not bound to a network
                            ret.add(new DnsApi.DnsServerConfig(InetAddress.getByName(s), 53, null));

                            Logger.d(TAG, "Using system DNS server " + s + " w/o binding");
                        }
                    } catch (Exception e) {
                        // ignore and keep track of next one
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception getting DNS server addresses: " + e.getMessage());
                e.printStackTrace();

                return null;
            }

            return ret;
        }

        /**
         * This method gets the system DNS servers using LinkProperties class.
         * It is used for Android API versions 21 or newer.
         *
         * @return List of DNS servers. If this list is empty, then the system DNS server addresses could not be obtained.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private List<DnsApi.DnsServerConfig> getDnsServersFromLinkProperties() {
            List<DnsApi.DnsServerConfig> ret = new ArrayList<>();

            // List of all networks known to the Android
            final Network[] networks = conHelper.getAllNetworks();

            for (final Network nw : networks) {
                // Check if this network is connected and provides internet access

                final NetworkInfo networkInfo = conHelper.getNetworkInfo(nw);
                final NetworkCapabilities networkCap = conHelper.getNetworkCapabilities(nw);
                final LinkProperties linkProps = conHelper.getLinkProperties(nw);

                // Only networks that are connected, offer internet access and report all three
                // objects contribute DNS servers.
                if ((networkInfo == null) || (networkCap == null) || (linkProps == null)
                        || !networkInfo.isConnected() // This returns true only for CONNECTED state
                        || !networkCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    continue;
                }

                // If the network type is something that we don't know, then iType == null and
                // we will not try to use the network.
                final InterfaceType iType = InterfaceType.getEnumFromAndroidType(networkInfo.getType());

                // Networks with an unknown Android type are skipped, so their DNS servers are
                // never used.
                if (iType == null) {
                    continue;
                }

                for (final InetAddress dnsServer : linkProps.getDnsServers()) {
                    ret.add(new DnsApi.DnsServerConfig(dnsServer, 53, iType));

                    Logger.d(TAG, "Using link DNS server " + dnsServer + " over " + networkInfo.getTypeName());
                }
            }

            return ret;
        }

        @Override
        public void run() {
            // Unfortunately there are no good ways of getting the DNS servers from which the system will resolve things.
            // We will use a method that works for most of the devices:
            // Android versions before 21 use 4 "net.dns" settings in SystemProperties.
            // For API levels >= 21 we use LinkProperties for each CONNECTED network

            final List<DnsApi.DnsServerConfig> dnsServers;

            // LinkProperties DNS servers are available from API 21. Earlier versions read the
            // net.dns system properties.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Logger.d(TAG, "Getting DNS servers from SystemProperties");
                dnsServers = getDnsServersFromSystemProperties();
            } else {
                Logger.d(TAG, "Getting DNS servers from LinkProperties");
                dnsServers = getDnsServersFromLinkProperties();
            }

            // A null result means the system property lookup threw. An empty result means no
            // servers were found.
            if ((dnsServers == null) || dnsServers.isEmpty()) {
                Logger.e(TAG, "Failed to get any DNS server addresses");
                lookupFailed("Failed to get any DNS server addresses");

                return;
            }

            // At this point we should have a non-empty dnsServers list, but now we have to find the best SRV record

            final NamePort bestTarget = findBestNamePort(dnsServers);

            // findBestNamePort() has already called lookupFailed() here, so nothing more is
            // reported.
            if (bestTarget == null) {
                // findBestNamePort() should report lookup errors using lookupFailed(), so we should not report anything again.
                Logger.w(TAG, "Could not get MAS server's name from DNS");
                return;
            }

            // These are Linux address family values. This order puts IPv4 addresses before IPv6 in
            // the default list and in each balanced list.
            final int[] family = new int[]{
                    2, // AF_INET (IPv4)
                    10, // AF_INET6 (IPv6)
            };

            final SparseArray<List<InetAddress>> addressLookupResult = new SparseArray<>();
            boolean foundAny = false;

            for (int tmpFamily : family) {
                List<InetAddress> tmpAddressList = null;

                // A failure for one family does not stop the other. The selection fails only if
                // neither family yields an address.
                try {
                    tmpAddressList = dnsLookup(bestTarget.name, tmpFamily, dnsServers);
                } catch (RuntimeException e) {
                    Logger.w(TAG, "DNS lookup failed for name: '" + bestTarget.name + "'; Family: "
                            + tmpFamily + ": " + e.getMessage());

                    // dnsLookup() doesn't report an error with lookupFailed() call - it throws an exception.
                    // We will use any results we got so far, as long as we found at least something.
                    e.printStackTrace();
                }

                if ((tmpAddressList != null) && !tmpAddressList.isEmpty()) {
                    addressLookupResult.append(tmpFamily, tmpAddressList);
                    foundAny = true;
                }
            }

            if (!foundAny) {
                lookupFailed("No records found, not enough records found, or lookup failed for: " + config.masServerName);

                return;
            }

            final Map<InterfaceType, List<ConnectionMethod>> result = new HashMap<>();

            if (SelectorOpt.ReturnStickiedIps.equals(opt)) {
                final ArrayList<ConnectionMethod> wifiMethods = new ArrayList<>();
                final ArrayList<ConnectionMethod> mobileMethods = new ArrayList<>();

                for (final int tmpFamily : family) {
                    final List<InetAddress> addressList = addressLookupResult.get(tmpFamily);

                    if ((addressList != null) && (!addressList.isEmpty())) {
                        // Sorting gives the same order on every lookup, so new addresses are
                        // spread across the lists in the same way each time. This sorts the stored
                        // list itself.
                        Collections.sort(addressList, new InetAddressComparator());
                        synchronized (MasDnsSelector.this) {
                            addMethodsToList(addressList, bestTarget.port, wifiMethods, mobileMethods);
                        }
                    }
                }

                result.put(InterfaceType.WiFi, wifiMethods);
                result.put(InterfaceType.Mobile, mobileMethods);
            } else {
                final List<ConnectionMethod> defaultMethods = new ArrayList<>();

                // Addresses are added in the order of the address families above.
                for (final int tmpFamily : family) {
                    final List<InetAddress> addressList = addressLookupResult.get(tmpFamily);

                    if ((addressList == null) || addressList.isEmpty()) {
                        continue;
                    }

                    for (final InetAddress addr : addressList) {
                        defaultMethods.add(genConnectionMethod(addr, bestTarget.port));
                    }
                }

                // We will use the same method list for both WiFi and mobile
                result.put(InterfaceType.WiFi, defaultMethods);
                result.put(InterfaceType.Mobile, defaultMethods);
            }

            if (result.isEmpty()) {
                lookupFailed("No addresses to connect over Wi-Fi or mobile");
                return;
            }

            lookupDone(bestTarget, result, "MAS server selected");
        }

        private ConnectionMethod genConnectionMethod(final InetAddress addr, int port) {
            final ConnectionMethod cm = new ConnectionMethod();

            cm.setAddress(addr);
            // The cast keeps only the low 16 bits, so ports above 32767 are stored as negative
            // shorts. For example, 40000 becomes -25536.
            cm.setPort((short) port);
            cm.setProtocol(TransportProtocol.UDP);
            // A missing encryption mode counts as unencrypted.
            cm.setUnencrypted(config.encryptionMode == null || config.encryptionMode.equals(MasEncryptionMode.Unencrypted));

            return cm;
        }

        /**
         * Performs the DNS lookup.
         * Does not return null!
         *
         * @param name       The name to lookup
         * @param family     The address family to use - 10 (AF_INET6), or 2 (AF_INET)
         * @param dnsServers List of system's DNS servers to use.
         * @return List of resolved addresses.
         */
        private List<InetAddress> dnsLookup(final String name, int family, List<DnsApi.DnsServerConfig> dnsServers) {
            final List<DnsAddrRecord> result = new ArrayList<>();

            Logger.d(TAG, "Looking up '" + name + "' with " + dnsServers.size()
                    + " system DNS servers using family: " + family);

            final int statusCode = DnsApi.dnsResolveAddrQuery(name, family, dnsServers, conHelper,
                    30, result);

            // statusCode is 0 if everything was OK. result.isEmpty() tells us if there are any records.
            if (statusCode != 0) {
                throw new RuntimeException("DNS lookup failed for: " + name + "; Type: " + family);
            }

            if (result.isEmpty()) {
                Logger.d(TAG, "No records found for '" + name + "'; Type: " + family);
            } else {
                Logger.d(TAG, "Successfully resolved '" + name + "' to " + result.size() + " records; Type: " + family);
            }

            final List<InetAddress> ret = new ArrayList<>(result.size());

            for (final DnsAddrRecord record : result) {
                // Removes duplicate addresses from the records and keeps the order in which each
                // was first seen.
                if (!ret.contains(record.address)) {
                    ret.add(record.address);
                }
            }

            return ret;
        }

        /**
         * Reports error.
         *
         * @param message Error description
         */
        private void lookupFailed(final String message) {
            lookupDone(null, null, message);
        }

        /**
         * Reports the result of the lookup.
         *
         * @param bestTarget        The MAS server selected
         * @param methodsByIType    The results grouped by interface type
         * @param information       Defines a piece of information for the upper layer.
         */
        private void lookupDone(final NamePort bestTarget, final Map<InterfaceType, List<ConnectionMethod>> methodsByIType,
                final String information) {
            synchronized (MasDnsSelector.this) {
                // A lookup that was stopped sees a different value here, and its result is
                // dropped. stop() only clears the reference and does not end the thread.
                if (lookupThread != this) {
                    return;
                }

                // Cleared before the callback so that isInProgress() is false inside
                // setConnMethods() and a new selection can start from it.
                lookupThread = null;

                if (information != null) {
                    Logger.d(TAG, information);
                }

                // On failure, bestTarget is null, so there is no current server to mark as failed
                // on the next start.
                if ((bestTarget == null) || (bestTarget.name == null)) {
                    currentServer = null;
                } else {
                    currentServer = new NamePort(bestTarget.name, bestTarget.port);
                }

                // Receives null when the lookup failed.
                setConnMethods(methodsByIType);
            }
        }

        /**
         * Adds IP addresses to mobile and Wi-Fi lists, preserving the information about "sticky" IP addresses.
         * "Sticky" IP addresses are those that were previously assigned to an interface type,
         * and will be assigned to the same interface type again.
         *
         * @param ipList       List of IP addresses to add to the other 2 lists.
         * @param port         The port number
         * @param wifiMethods  The list to which Wi-Fi connection methods will be added to
         * @param mobileMethods The list to which mobile connection methods will be added to
         */
        private void addMethodsToList(final List<InetAddress> ipList, final int port, final List<ConnectionMethod> wifiMethods,
                final List<ConnectionMethod> mobileMethods) {
            // After the first step this is the list of IP addresses that are not yet stickied to any interface type
            final List<InetAddress> deinstickedIps = new ArrayList<>(ipList);

            // First, let's try to find IP addresses that should "stick" to a specific interface.
            {
                int i = 0;

                // Uses an index instead of an iterator because matches are removed in place. The
                // index advances only when nothing was removed, since a removal shifts the next
                // element into slot i.
                while (i < deinstickedIps.size()) {
                    final InetAddress addr = deinstickedIps.get(i);
                    final InterfaceType old = stickyIps.get(addr);

                    if (old == InterfaceType.WiFi) {
                        wifiMethods.add(genConnectionMethod(addr, port));

                        deinstickedIps.remove(i);
                    } else if (old == InterfaceType.Mobile) {
                        mobileMethods.add(genConnectionMethod(addr, port));

                        deinstickedIps.remove(i);
                    } else {
                        i++;
                    }
                }
            }

            // Then, let's balance the rest of the methods
            for (final InetAddress addr : deinstickedIps) {
                final ConnectionMethod cm = genConnectionMethod(addr, port);

                // Ties go to Wi-Fi. The sizes include sticky addresses already placed, and the
                // same two lists receive IPv4 and then IPv6 addresses. So three new addresses with
                // both lists empty go Wi-Fi, mobile, Wi-Fi. Each new placement is recorded so
                // later lookups repeat it.
                if (wifiMethods.size() <= mobileMethods.size()) {
                    stickyIps.put(cm.getAddress(), InterfaceType.WiFi);
                    wifiMethods.add(cm);
                } else {
                    stickyIps.put(cm.getAddress(), InterfaceType.Mobile);
                    mobileMethods.add(cm);
                }
            }
        }

        /**
         * This method performs the DNS lookup using the list of dnsServers, and it finds the best
         * MAS server target available.
         *
         * If no good target is found, it calls lookupFailed() before returning.
         *
         * @param dnsServers List of system's DNS servers to use.
         * @return The best NamePort object to perform the A/AAAA lookup with,
         * (or null if no targets were found and lookupFailed() was called).
         */
        private NamePort findBestNamePort(List<DnsApi.DnsServerConfig> dnsServers) {
            final List<DnsSrvRecord> dnsResult = new ArrayList<>();
            // The SRV name is "_mas._udp." prefixed to the configured server name.
            final String fqdn = "_mas._udp." + config.masServerName;

            Logger.d(TAG, "Looking up '" + fqdn + "' with " + dnsServers.size() + " system DNS servers");

            final int dnsSrvStatus = DnsApi.dnsResolveSrvQuery(fqdn, dnsServers, conHelper, 30, dnsResult);

            // dnsSrvStatus is 0 if everything was OK. dnsResult.size() tells us if there are any records.
            if (dnsSrvStatus != 0) {
                lookupFailed("Error looking up SRV: " + config.masServerName);

                return null;
            }

            if (dnsResult.isEmpty()) {
                Logger.d(TAG, "No SRV records found for '" + fqdn + "'. Trying A/AAAA for: '" + config.masServerName + "'");

                // With no SRV records, the configured name and default port are resolved directly
                // instead.
                return new NamePort(config.masServerName, config.masDefaultPortNumber);
            }

            Logger.d(TAG, "Successfully resolved '" + fqdn + "' to " + dnsResult.size() + " records");

            final List<DnsSrvRecord> servers = new ArrayList<>();
            int totalWeight = 0;

            for (DnsSrvRecord target : dnsResult) {
                // A single SRV target of "." means the service is not offered at this name, and
                // the lookup fails. When other records exist, "." is just skipped.
                if (".".equals(target.target)) {
                    if (dnsResult.size() == 1) {
                        lookupFailed("SRV returned '.' - service not available for: " + config.masServerName);
                        return null;
                    }

                    Logger.d(TAG, "Skipping SRV target '.' for: " + config.masServerName);

                    continue;
                }

                NamePort np = new NamePort(target.target, target.port);

                if (!isServerUsable(np)) {
                    Logger.d(TAG, "Skipping failed server: " + np.name + ":" + np.port);

                    continue;
                }

                // Only the records with the lowest priority value are kept. A record with a larger
                // value is ignored. A smaller value restarts the list and resets totalWeight, so
                // the total always covers just the kept records.
                if ((servers.isEmpty()) || (servers.get(0).priority == target.priority)) {
                    // The first one, or one with the same priority
                    servers.add(target);
                    totalWeight += target.weight;
                } else if (servers.get(0).priority > target.priority) {
                    // Higher priority (lower priority value), so start of the list again
                    servers.clear();
                    servers.add(target);
                    totalWeight = target.weight;
                }
            }

            if (servers.isEmpty()) {
                // At this point we know that there were some SRV records returned,
                // but none of them is usable.

                lookupFailed("All MAS servers have failed");
                return null;
            }

            DnsSrvRecord selectedRecord = null;

            // Now, let's select a target from our list. Most likely there's only one to choose from,
            // so for simplicity and efficiency we start with a special case for single target:

            if (servers.size() == 1) {
                selectedRecord = servers.get(0);
            } else if (totalWeight != 0) {
                // Here there are at least 2 targets from which to choose from, and we have a total weight != 0.
                int target = rng.nextInt(totalWeight) + 1;

                for (DnsSrvRecord rec : servers) {
                    target -= rec.weight;

                    if (target <= 0) {
                        selectedRecord = rec;

                        break;
                    }
                }
            } else {
                // All the records have weight 0, so we're choosing a random record here

                selectedRecord = servers.get(rng.nextInt(servers.size()));
            }

            Logger.d(TAG, "Best target to lookup A/AAAA from SRV: " + selectedRecord.target + ":" + selectedRecord.port);

            return new NamePort(selectedRecord.target, selectedRecord.port);
        }
    }

    @Override
    public synchronized void startSelectNextServer() {
        // Only one lookup runs at a time. A call made while one is running is ignored.
        if (isInProgress()) {
            return;
        }

        Logger.d(TAG, "Starting DNS selection: " + config.masServerName);

        // A server is put in failedServers with a millisecond timestamp only if the subclass
        // agrees. isServerUsable() then skips it for masServerFailDuration seconds.
        if (currentServer != null) {
            if (shouldFailDnsServer()) {
                Logger.d(TAG, "Marking server FAILED: " + currentServer.name + ":" + currentServer.port);
                failedServers.put(currentServer, System.currentTimeMillis());
                currentServer = null;
            } else {
                Logger.d(TAG, "NOT Marking server as FAILED: " + currentServer.name + ":" + currentServer.port);
            }
        }

        // Started while holding the lock, so the thread's lookupDone() blocks until this method
        // returns.
        lookupThread = new LookupThread();
        lookupThread.start();
    }

    @Override
    public synchronized void stop() {
        if (!isInProgress()) {
            return;
        }

        Logger.d(TAG, "Stopping");

        // The thread is not interrupted. Its later result is discarded by the check in
        // lookupDone().
        lookupThread = null;
    }

    @Override
    public boolean isInProgress() {
        synchronized (this) {
            return lookupThread != null;
        }
    }

    @Override
    public synchronized Map<String, String> getDebugInfo() {
        final Map<String, String> result = new HashMap<>();

        result.put("mas.selector.ServerName", config.masServerName);
        result.put("mas.selector.State", isInProgress() ? "In progress" : "Not in progress");

        if (currentServer != null) {
            result.put("mas.selector.LastServer", currentServer.name + ":" + currentServer.port);
        }

        if (!failedServers.isEmpty()) {
            result.put("mas.selector.FailedServers", formatFailedServers());
        }

        if (!stickyIps.isEmpty()) {
            result.put("mas.selector.StickyIps", formatStickyIps());
        }

        return result;
    }

    private String formatFailedServers() {
        final StringBuilder result = new StringBuilder();

        for (Map.Entry<NamePort, Long> entry : failedServers.entrySet()) {
            if (result.length() > 0) {
                result.append("\n");
            }

            // Failure times are formatted with the default locale's date format.
            result.append(entry.getKey().name + ":" + entry.getKey().port + " failed at "
                    + DateFormat.getInstance().format(entry.getValue()));
        }


        return result.toString();
    }

    private String formatStickyIps() {
        final StringBuilder result = new StringBuilder();

        for (final Map.Entry<InetAddress, InterfaceType> entry : stickyIps.entrySet()) {
            if (result.length() > 0) {
                result.append("\n");
            }

            result.append(entry.getKey().getHostAddress() + " stickied to " + entry.getValue());
        }

        return result.toString();
    }

    /**
     * Called from the lookup thread, so it takes the selector's lock to guard failedServers, which
     * startSelectNextServer also changes.
     */
    private synchronized boolean isServerUsable(NamePort server) {
        Long failedTime = failedServers.get(server);

        if (failedTime != null) {
            // masServerFailDuration is multiplied by 1000 to compare with millisecond timestamps.
            // A server that failed at T with a duration of 60 stays unusable up to and including T
            // + 60000. An expired entry is removed here as a side effect.
            if (failedTime + config.masServerFailDuration * 1000 >= System.currentTimeMillis()) {
                return false;
            }

            Logger.d(TAG, "Failed server is now usable: " + server.name + ":" + server.port);
            failedServers.remove(server);
        }

        return true;
    }

    /**
     * Returns true if the server (currentServer) should be failed.
     * If it returns true, when the selection starts,
     * the currentServer will be marked as failed and will not be used for a certain period of time.
     * If it returns false, the currentServer will not be marked as failed.
     * @return true if the server (currentServer) should be failed.
     */
    protected abstract boolean shouldFailDnsServer();
}
