package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasServiceMode;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkSlowSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkSlowUpdate;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.RecentOutgoingPacketsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.RecentOutgoingPacketsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.RemoteHostConfigSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.RemoteHostConfigUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.protocol.auto.ctrl.mas.TunnelActivitySubRequest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelActivityUpdate;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateUpdate;
import com.galvilio.protocol.auto.mas.ConnectorState;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;
import com.galvilio.protocol.auto.network.AddressPort;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.quality.QNS;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.TrafficStatsDataPoint;
import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.logger.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the client-side view of the MAS service, built from control messages. Subclasses override
 * the protected no-op callbacks to react to changes. Handlers take effect only after register()
 * attaches them to a SocketMessageManager.
 */
public class MasClientState {
    private static final String TAG = MasClientState.class.getCanonicalName();

    // List of message handlers
    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();

    // Interface states
    private final Map<InterfaceType, IfaceState> ifaceStates = new HashMap<>();
    private final Map<InterfaceType, IfaceQuality> ifaceQualities = new HashMap<>();

    private boolean tunnelActive = false;

    private boolean hasRecentOutgoingPackets = false;

    // Quality replication state
    private boolean seamlessReplicating = false;
    private InterfaceType seamlessSelectedIface = null;

    // record the MAS service mode
    private MasServiceMode masServiceMode;

    private final MasServiceStateObserver observer = new MasServiceStateObserver();

    /**
     * Creates MasClientState
     */
    public MasClientState() {
        clear(); // we want to make sure the state is cleared on creation

        createMsgHandlers();
    }

    /**
     * Clears the client state
     */
    public void clear() {
        // Resets only the interface states and the tunnel activity flag. Qualities, seamless
        // fields, the outgoing packets flag and all observer flags keep their values.
        ifaceStates.clear();

        tunnelActive = false;
    }

    /**
     * Handlers are created once and reused across register() calls. Each validates its message
     * first and drops it on a CodecException, so the handle methods below only see validated
     * messages.
     */
    private void createMsgHandlers() {
        // TunnelActivityUpdate
        msgHandlers.add(new ProtocolMessageHandler<TunnelActivityUpdate>(new TunnelActivityUpdate()) {
            @Override
            protected void receivedMessage(final TunnelActivityUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate TunnelActivityUpdate: " + m.toString());
                    return;
                }

                // A message without the IsActive field is dropped without touching tunnelActive.
                if (!m.hasIsActive()) {
                    return;
                }

                Logger.d(TAG, "Received TunnelActivityUpdate message; IsActive: " + m.getIsActive());

                handleTunnelActivityUpdate(m);
            }
        });

        // RecentOutgoingPacketsUpdate
        msgHandlers.add(new ProtocolMessageHandler<RecentOutgoingPacketsUpdate>(new RecentOutgoingPacketsUpdate()) {
            @Override
            protected void receivedMessage(final RecentOutgoingPacketsUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate OutgoingPacketsUpdate: " + m.toString());
                    return;
                }

                if (!m.hasHasRecentOutgoingPackets()) {
                    return;
                }

                Logger.v(TAG,
                        "Received OutgoingPacketsUpdate message; HasOutgoingPackets: " +
                                m.getHasRecentOutgoingPackets());

                handleRecentOutgoingPacketsUpdate(m);
            }
        });

        // MasIfaceStatusUpdate
        msgHandlers.add(new ProtocolMessageHandler<MasIfaceStatusUpdate>(new MasIfaceStatusUpdate()) {
            @Override
            protected void receivedMessage(final MasIfaceStatusUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate MasIfaceStatusUpdate: " + m.toString());
                    return;
                }

                final InterfaceType type = InterfaceType.getEnumFromIndex(m.getIfaceIndex());

                // An index that maps to no interface type is dropped, so ifaceStates never holds a
                // null key from this path.
                if (type == null) {
                    Logger.d(TAG, "Received interface ID in MasIfaceStatusChanged message (" + m.getIfaceIndex() +
                            ") maps to null interface type; Ignoring");
                    return;
                }

                Logger.d(TAG, "Received MasIfaceStatusChanged message; Host ID: " + m.getHostId() +
                        "; IfaceIndex: " + m.getIfaceIndex() + "; IfaceType: " + type.toString() +
                        "; IfaceStatus: " + m.getIfaceStatus());

                handleMasIfaceStatusUpdate(m, type);
            }
        });

        // TunnelIfaceStateUpdate
        msgHandlers.add(new ProtocolMessageHandler<TunnelIfaceStateUpdate>(new TunnelIfaceStateUpdate()) {
            @Override
            protected void receivedMessage(final TunnelIfaceStateUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate TunnelIfaceStateUpdate: " + m.toString());
                    return;
                }

                Logger.d(TAG, "Received TunnelIfaceStateUpdate message; IsInitialized: " + m.getIsInitialized() +
                        "; IsEnabled: " + m.getIsEnabled() + "; " + m.getAddresses().size() + " tunnel addresses");

                handleTunnelIfaceStateUpdate(m);
            }
        });

        // Link Stats
        msgHandlers.add(new ProtocolMessageHandler<LinkStatsUpdate>(new LinkStatsUpdate()) {
            @Override
            protected void receivedMessage(final LinkStatsUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate LinkStatsUpdate: " + m.toString());
                    return;
                }

                handleLinkStatsUpdate(m);
            }
        });

        // SeamlessEventUpdate
        msgHandlers.add(new ProtocolMessageHandler<SeamlessEventUpdate>(new SeamlessEventUpdate()) {
            @Override
            protected void receivedMessage(SeamlessEventUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    return;
                }

                Logger.d(TAG, "Received SeamlessEventUpdate message; SelectedIface: " + m.getSelectedIface() +
                        "; IsReplicating: " + m.getIsReplicating());

                handleSeamlessEventUpdate(m);
            }
        });

        // LinkSlowUpdate
        msgHandlers.add(new ProtocolMessageHandler<LinkSlowUpdate>(new LinkSlowUpdate()) {
            @Override
            protected void receivedMessage(LinkSlowUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    return;
                }

                Logger.d(TAG, "Received LinkSlowUpdate message; SlowIfaceIndex: " + m.getSlowIfaceIndex());

                handleLinkSlowUpdate(m);
            }
        });

        // Remote Host Config update
        msgHandlers.add(new ProtocolMessageHandler<RemoteHostConfigUpdate>(new RemoteHostConfigUpdate()) {
            @Override
            protected void receivedMessage(RemoteHostConfigUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    return;
                }

                Logger.d(TAG, "Received RemoteHostConfigUpdate message. Host ID: " + m.getHostId() +
                        "; IP addresses: " + m.getIpAddresses() +
                        "; DNS addresses: " + addressPortListToString(m.getDnsAddresses()));

                handleRemoteHostConfigUpdate(m);
            }
        });

        // Traffic Stats update
        msgHandlers.add(new ProtocolMessageHandler<MasIfaceTrafficStatsUpdate>(new MasIfaceTrafficStatsUpdate()) {
            @Override
            protected void receivedMessage(final MasIfaceTrafficStatsUpdate m) {
                try {
                    m.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Error validating MasIfaceTrafficStatsUpdate: " + e.toString());
                    return;
                }

                final Map<InterfaceType, TrafficStatsDataPoint.InterfaceData> dataPoints = new HashMap<>();

                for (final MasIfaceTrafficStatsUpdate.IndexTrafficStats stats : m.getStats()) {
                    final InterfaceType type = InterfaceType.getEnumFromIndex(stats.getIfaceIndex());

                    // If two entries share an interface index, the later one wins.
                    dataPoints.put(type,
                            new TrafficStatsDataPoint.InterfaceData(stats.getBytesSent(), stats.getBytesRcvd(), type));
                }

                // The data point is stamped with the local receipt time, not a time carried in the
                // message.
                trafficStatsUpdated(new TrafficStatsDataPoint(dataPoints, System.currentTimeMillis()));
            }
        });
    }

    /**
     * Formats as "[a:p, b:q]"; an empty list gives "[]".
     */
    private static String addressPortListToString(final List<AddressPort> addresses) {
        final StringBuilder result = new StringBuilder("[");

        boolean isNotFirst = false;

        for (final AddressPort addressPort : addresses) {
            if (isNotFirst) {
                result.append(", ");
            } else {
                isNotFirst = true;
            }

            result.append(addressPort.getAddr()).append(":").append(addressPort.getPort());
        }

        return result.append("]").toString();
    }

    /**
     * Updates the internal state and fires callback when necessary
     *
     * @param m The TunnelActivityUpdate message received
     */
    private void handleTunnelActivityUpdate(final TunnelActivityUpdate m) {
        // A callback fires only on a real change. tunnelActive starts false, so an initial
        // inactive report fires nothing.
        if (tunnelActive != m.getIsActive()) {
            tunnelActive = m.getIsActive();

            Logger.d(TAG, "isTunnelActiveChanged; isActive=" + tunnelActive);

            isTunnelActiveChanged(tunnelActive);
        }
    }

    /**
     * Updates the internal state and fires callback when necessary
     *
     * @param m The OutgoingPacketsUpdate message received
     */
    private void handleRecentOutgoingPacketsUpdate(final RecentOutgoingPacketsUpdate m) {
        // As with tunnel activity, an initial false report matches the starting value and fires
        // nothing.
        if (hasRecentOutgoingPackets != m.getHasRecentOutgoingPackets()) {
            hasRecentOutgoingPackets = m.getHasRecentOutgoingPackets();

            Logger.v(TAG, "hasRecentOutgoingPacketsChanged; hasRecentOutgoingPackets=" + hasRecentOutgoingPackets);

            hasRecentOutgoingPacketsChanged(hasRecentOutgoingPackets);
        }
    }

    /**
     * Updates the internal state and fires callback when necessary
     *
     * @param m    The MasIfaceStatusUpdate message to handle
     * @param type The interface type of the given message/interface
     */
    private void handleMasIfaceStatusUpdate(final MasIfaceStatusUpdate m, final InterfaceType type) {
        // An interface seen for the first time starts from the IfaceState defaults (Disconnected).
        // A first status of Disconnected therefore counts as unchanged, fires no callback, but is
        // still stored.
        IfaceState ifaceState = ifaceStates.get(type);
        if (ifaceState == null) {
            ifaceState = new IfaceState();
        }

        // Only the status decides whether the callback fires. Changes to the connector state or
        // attempt count are stored silently.
        boolean hasChanged = !m.getIfaceStatus().equals(ifaceState.status);

        if (hasChanged) {
            Logger.d(TAG, "ifaceStatusUpdated; type=" + type.toString() + "; status=" +
                    m.getIfaceStatus().toString() + "; connectorState=" + m.getConState().toString() +
                    "; connectionAttempts=" + m.getConAttempts());
        }

        // An existing entry is mutated in place, so any IfaceState reference handed out earlier
        // sees the new values.
        ifaceState.type = type;
        ifaceState.status = m.getIfaceStatus();
        ifaceState.connectorState = m.getConState();
        ifaceState.connectionAttempts = m.getConAttempts();

        ifaceStates.put(type, ifaceState);

        if (hasChanged) {
            ifaceStateUpdated(type, ifaceState);
        }

        // Connectivity is recomputed from all known interfaces on every status message. The
        // observer itself suppresses callbacks when nothing changed.
        boolean hasConnection = false;

        // Search for a connected interface
        for (final Map.Entry<InterfaceType, IfaceState> entry : ifaceStates.entrySet()) {
            if (IfaceStatus.Connected.equals(entry.getValue().status)) {
                hasConnection = true;
                break;
            }
        }

        Logger.d(TAG, "MasClient connectivity changed: " + (hasConnection ? "has" : "no") + " MAS connection");

        observer.setHasMasConnection(hasConnection);
    }

    /**
     * Updates the internal state and fires callback when necessary
     *
     * @param m The TunnelIfaceStateUpdate message received
     */
    private void handleTunnelIfaceStateUpdate(final TunnelIfaceStateUpdate m) {

        final boolean hasTunnelAddresses = !m.getAddresses().isEmpty();

        Logger.d(TAG, "MasClient state changed: " + (hasTunnelAddresses ? "has" : "no") + " addresses; tunnel is " +
                (m.getIsEnabled() ? "" : "not ") + "enabled");

        // The two setters each trigger update(), so one message can produce two rounds of
        // callbacks. After the first setter, states are computed with the new address flag but the
        // previous tunnelEnabled value.
        observer.setHasTunnelAddresses(hasTunnelAddresses);
        observer.setTunnelEnabled(m.getIsEnabled());
    }

    /**
     * Updates the internal state and fires callback when necessary
     *
     * @param m The LinkStatsUpdate message received
     */
    private void handleLinkStatsUpdate(final LinkStatsUpdate m) {
        // qualities changed by this update
        final Map<InterfaceType, IfaceQuality> changedQualities = new HashMap<>();

        // process the link stats
        for (final LinkStatsUpdate.IndexLinkStats stats : m.getLinkStats()) {

            // Get interface type
            final InterfaceType interfaceType = InterfaceType.getEnumFromIndex(stats.getLinkIndex());

            if (interfaceType == null) {
                continue;
            }

            // -1 marks an rtt or jitter that was not reported; these values go straight into the
            // QNS calculations. plr defaults to 0 when the client stats carry no packet loss.
            int rtt = -1; // invalid value
            int jitter = -1; // invalid value
            byte plr = 0;

            // get the quality metrics of the link; 99 when not reported
            short wifiRssi = 99;
            byte gsmSignalStrength = 99;
            byte gsmBitErrorRate = 99;

            // get the packet lost rate info from the IndexLinkStats if it has any
            if (stats.hasClient()) {
                final SchedulerLinkStats clientStats = stats.getClient();
                if (clientStats.hasPacketLoss()) {
                    plr = clientStats.getPacketLoss();
                }
            }

            // get the client specific info and calculate the scores
            if (stats.hasClientSpecific()) {
                if (stats.getClientSpecific().hasLinkRtt()) {
                    rtt = stats.getClientSpecific().getLinkRtt();
                }
                if (stats.getClientSpecific().hasLinkJitter()) {
                    jitter = stats.getClientSpecific().getLinkJitter();
                }
                if (stats.getClientSpecific().hasWifiRssi()) {
                    wifiRssi = stats.getClientSpecific().getWifiRssi();
                }
                if (stats.getClientSpecific().hasGsmSignalStrength()) {
                    gsmSignalStrength = stats.getClientSpecific().getGsmSignalStrength();
                }
                if (stats.getClientSpecific().hasGsmBitErrorRate()) {
                    gsmBitErrorRate = stats.getClientSpecific().getGsmBitErrorRate();
                }
            }

            final QualityMetrics qualityMetrics = new QualityMetrics(rtt, jitter, plr, wifiRssi, gsmSignalStrength,
                    gsmBitErrorRate);

            // The MOS scores and qns depend only on rtt, jitter and plr. The signal readings are
            // carried in QualityMetrics but do not affect the score.
            final double mosWeb = QNS.getMosWeb(rtt, jitter, plr);
            final double mosVoip = QNS.getMosVoip(rtt, jitter, plr);
            final double mosVideo = QNS.getMosVideo(rtt, jitter, plr);
            final int qns = QNS.getQnsMos(mosWeb, mosVoip, mosVideo);

            final QualityScore qualityScore = new QualityScore(qns, mosWeb, mosVoip, mosVideo);
            final IfaceQuality ifaceQuality = new IfaceQuality(interfaceType, qualityMetrics, qualityScore);
            // Add to all list
            ifaceQualities.put(interfaceType, ifaceQuality);

            // Add to changed list
            changedQualities.put(interfaceType, ifaceQuality);
        }

        final StringBuilder sb = new StringBuilder();

        // Types are joined with commas in HashMap iteration order; two interfaces might log as
        // "WIFI,GSM" or "GSM,WIFI".
        for (final InterfaceType type : changedQualities.keySet()) {
            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append(type.toString());
        }

        Logger.d(TAG, "masQualityUpdated; changedTypes=" + sb.toString());

        // Fires for every LinkStatsUpdate, including one whose links all had unknown indexes, in
        // which case the map is empty.
        masQualityUpdated(changedQualities);
    }

    /**
     * Updates the internal state and fires callback when necessary
     *
     * @param m The SeamlessEventUpdate message received
     */
    private void handleSeamlessEventUpdate(final SeamlessEventUpdate m) {
        final InterfaceType newSelectedIface;

        if (m.hasSelectedIface() && !m.getIsReplicating()) {
            newSelectedIface = InterfaceType.getEnumFromIndex(m.getSelectedIface());
        } else {
            newSelectedIface = null;
        }

        // When replicating, the selected interface is forced to null even if the message carries
        // one. For example, a message with SelectedIface set and IsReplicating true clears the
        // selection.
        if (!ObjectUtils.equals(seamlessSelectedIface, newSelectedIface)) {
            seamlessSelectedIface = newSelectedIface;

            Logger.d(TAG, "masSeamlessSelectedIfaceUpdated; selectedIface=" + newSelectedIface);

            // This fires before seamlessReplicating is updated below. Inside this callback,
            // getSeamlessIsReplicating() can still return the previous value.
            masSeamlessSelectedIfaceUpdated(seamlessSelectedIface);
        }

        if (seamlessReplicating != m.getIsReplicating()) {
            seamlessReplicating = m.getIsReplicating();

            Logger.d(TAG, "masSeamlessReplicatingUpdated; isReplicating=" + seamlessReplicating);

            masSeamlessReplicatingUpdated(seamlessReplicating);
        }
    }

    /**
     * Updates the internal state and fires callback when necessary
     *
     * @param m The LinkSlowUpdate message received
     */
    private void handleLinkSlowUpdate(final LinkSlowUpdate m) {
        if (m.hasSlowIfaceIndex()) {
            // getEnumFromIndex can return null for an unknown index, and that null is passed to
            // masLinkSlow as-is.
            masLinkSlow(InterfaceType.getEnumFromIndex(m.getSlowIfaceIndex()));
        }
    }

    /**
     * Updates the internal state and fires callback when necessary
     *
     * @param m The RemoteHostConfigUpdate message received
     */
    private void handleRemoteHostConfigUpdate(final RemoteHostConfigUpdate m) {
        final List<InetSocketAddress> dnsAddresses = new ArrayList<>(m.countDnsAddresses());

        for (final AddressPort p : m.getDnsAddresses()) {
            dnsAddresses.add(new InetSocketAddress(p.getAddr(), p.getPort().shortValue() & 0xFFFF));
        }

        // The callback runs before the observer flags change. Any masServiceStateUpdated triggered
        // by this message follows masRemoteHostConfigUpdated.
        masRemoteHostConfigUpdated(m.getIpAddresses(), dnsAddresses);

        // The observer flags come from hasIpAddresses() and hasDnsAddresses() on the message, not
        // from the size of the list built above.
        observer.setHasHostIpAddresses(m.hasIpAddresses());
        observer.setHasHostDnsAddresses(m.hasDnsAddresses());
    }

    /**
     * Indicates that the MAS client has encountered a fatal error
     * (it failed to start or died)
     */
    public void setFatalError() {
        Logger.d(TAG, "MasClient failed to start or died");
        // After this the service state is Failed permanently; connectivity is still computed from
        // the other flags.
        observer.setFatalError();
    }

    /**
     * Sets the state of the Control Socket connection
     *
     * @param isConnected True if the connection has been opened;
     *                    False if it has been closed
     */
    public void setCtrlSockConnected(final boolean isConnected) {
        Logger.d(TAG, "MasClient state changed: ctrl sock " + (isConnected ? "" : "not ") + "connected");

        observer.setCtrlSockConnected(isConnected);
    }

    /**
     * Sets the MasServiceMode
     *
     * @param masServiceMode The masServiceMode
     */
    public void setMasServiceMode(final MasServiceMode masServiceMode) {
        Logger.d(TAG, "MasServiceMode changed: " + masServiceMode);

        // Only stores the mode; the observer is not recalculated here. A new mode is reflected in
        // getMasServiceState() only after the next observer flag change.
        this.masServiceMode = masServiceMode;
    }

    /**
     * Sends given subscription requests to subscribe or unsubscribe
     * depending on the request type.
     *
     * @param mgr             The message manager used to send update
     * @param subRequestList  The list of subscription requests to send
     * @param subRequestType  The type of subscription request(Subscribe or Unsubscribe)
     *                        you would like to send
     * @return True if the request is successfully sent; False otherwise
     */
    private boolean sendSubscriptionRequests(final SocketMessageManager mgr,
                                             final List<SubscriptionRequest> subRequestList,
                                             final SubscriptionRequest.ReqType subRequestType) {

        // Returns false with nothing sent when there is no manager or it is not connected.
        // Otherwise it returns true without inspecting the result of send().
        if ((mgr == null) || (!mgr.isConnected())) {
            return false;
        }

        for (final SubscriptionRequest req : subRequestList) {
            // The request type is written onto each request object. Callers pass freshly built
            // lists, so a Subscribe and an Unsubscribe never share an instance.
            req.setSubRequestType(subRequestType);
            mgr.send(req);
        }

        return true;
    }

    /**
     * Starts control subscriptions for interface statuses, tunnel status, etc.
     *
     * @param mgr Client's SocketMessageManager object
     * @return True if the request is successfully sent; False otherwise
     */
    public boolean startSubscriptions(final SocketMessageManager mgr) {
        // Capacity 5 matches the five requests added below.
        final List<SubscriptionRequest> subRequestList = new ArrayList<>(5);

        subRequestList.add(new MasIfaceStatusSubRequest());
        subRequestList.add(new TunnelActivitySubRequest());
        subRequestList.add(new TunnelIfaceStateSubRequest());
        subRequestList.add(new RecentOutgoingPacketsSubRequest());
        subRequestList.add(new RemoteHostConfigSubRequest());

        return sendSubscriptionRequests(mgr, subRequestList, SubscriptionRequest.ReqType.Subscribe);
    }

    /**
     * Gets a list of the quality subscription requests
     *
     * @return A list with quality subscription requests
     */
    private List<SubscriptionRequest> getQualitySubscriptionRequests() {
        // A new list and new request objects on every call, so start and stop never share mutated
        // requests.
        final List<SubscriptionRequest> subRequestList = new ArrayList<>(3);

        subRequestList.add(new LinkStatsSubRequest());
        subRequestList.add(new SeamlessEventSubRequest());
        subRequestList.add(new LinkSlowSubRequest());

        return subRequestList;
    }

    /**
     * Traffic stats are subscribed separately from startSubscriptions and the quality
     * subscriptions, and are stopped on their own.
     */
    public boolean startTrafficStatsSubscription(final SocketMessageManager mgr) {
        final List<SubscriptionRequest> subRequestList = new ArrayList<>(1);
        subRequestList.add(new MasIfaceTrafficStatsSubRequest());

        return sendSubscriptionRequests(mgr, subRequestList, SubscriptionRequest.ReqType.Subscribe);
    }

    public boolean stopTrafficStatsSubscription(final SocketMessageManager mgr) {
        final List<SubscriptionRequest> subRequestList = new ArrayList<>(1);
        subRequestList.add(new MasIfaceTrafficStatsSubRequest());

        return sendSubscriptionRequests(mgr, subRequestList, SubscriptionRequest.ReqType.Unsubscribe);
    }

    /**
     * Starts quality subscriptions
     *
     * @param mgr Client's SocketMessageManager object
     * @return True if the request is successfully sent; False otherwise
     */
    public boolean startQualitySubscriptions(final SocketMessageManager mgr) {
        return sendSubscriptionRequests(mgr, getQualitySubscriptionRequests(), SubscriptionRequest.ReqType.Subscribe);
    }

    /**
     * Stops quality subscriptions
     *
     * @param mgr Client's SocketMessageManager object
     * @return True if the request is successfully sent; False otherwise
     */
    public boolean stopQualitySubscriptions(final SocketMessageManager mgr) {
        return sendSubscriptionRequests(mgr, getQualitySubscriptionRequests(), SubscriptionRequest.ReqType.Unsubscribe);
    }

    private SocketMessageManager messageManager = null;

    /**
     * A null manager is ignored and does not unregister the current one. Re-registering the same
     * manager is a no-op. Switching managers first removes every handler from the previous one.
     */
    public void register(final SocketMessageManager mgr) {
        if (mgr == null || messageManager == mgr) {
            // Already registered... ignore
            return;
        }

        unregister();

        messageManager = mgr;

        for (final ProtocolMessageHandler hdlr : msgHandlers) {
            mgr.setHandler(hdlr);
        }
    }

    /**
     * Safe to call repeatedly; it does nothing when no manager is registered.
     */
    public void unregister() {
        if (messageManager == null) {
            return;
        }

        for (final ProtocolMessageHandler hdlr : msgHandlers) {
            messageManager.removeHandler(hdlr);
        }

        messageManager = null;
    }

    /**
     * @return True if the tunnel has been established; False otherwise
     */
    public boolean isTunnelActive() {
        return tunnelActive;
    }

    /**
     * @return True if MAS has recently seen an outgoing packet sent on the tunnel;
     * False otherwise
     */
    public boolean hasRecentOutgoingPackets() {
        return hasRecentOutgoingPackets;
    }

    /**
     * Gets the current state of interface types (e. g. Wifi, GSM)
     *
     * @return the current state of interface types.
     */
    public Map<InterfaceType, IfaceState> getIfaceStates() {
        // Returns the internal map itself, not a copy. Callers see later updates, and any changes
        // they make alter this object's state.
        return ifaceStates;
    }

    /**
     * Gets whether tunnel is enabled
     *
     * @return true, if tunnel is enabled, otherwise false.
     */
    public boolean isTunnelEnabled() {
        return observer.isTunnelEnabled();
    }

    /**
     * Gets the current MAS service state
     *
     * @return the current MAS service state
     */
    public MasServiceState getMasServiceState() {
        return observer.getState();
    }

    /**
     * Gets the current MAS service connectivity state
     *
     * @return the current MAS service connectivity state
     */
    public MasServiceConnectivityState getMasServiceConnectivityState() {
        return observer.getConnectivity();
    }

    /**
     * @param iface The interface to get the quality of
     * @return the quality in a group for the given interface type;
     */
    public IfaceQuality getIfaceQuality(final InterfaceType iface) {
        // Returns null for an interface that has not appeared in any LinkStatsUpdate yet.
        return ifaceQualities.get(iface);
    }

    /**
     * Returns debug information about the current connection status
     * of a specific interface.
     *
     * @param type The interface to get
     * @return Debug information about the specified interface; "Not Available" if its state is unknown
     */
    public String getConnectorDebugInfo(final InterfaceType type) {
        // An interface without a stored state yields "Not Available" instead of a formatted
        // status.
        final IfaceState state = ifaceStates.get(type);

        if (state == null) {
            return "Not Available";
        }

        return "Status: " + state.status.toString() + "; Connector: " + state.connectorState.toString() +
                "; Attempts: " + state.connectionAttempts;
    }

    /**
     * Gets whether quality if being replicated or there is a single interface selected
     *
     * @return True if the quality is replicated across all interfaces
     */
    public boolean getSeamlessIsReplicating() {
        return seamlessReplicating;
    }

    /**
     * Gets the interface selected for seamless modes.
     *
     * @return The interface currently selected by MAS for seamless modes;
     * null if the quality is replicated or no interface is selected.
     */

    public InterfaceType getSeamlessSelectedIface() {
        return seamlessSelectedIface;
    }

    /**
     * The following methods are the callback methods that are implemented by the child
     * classes; they are called when the state of the phone or its MAS changes;
     * a cached value of the peer state should not be used when calling get methods
     * (always get the most up to date value when the notifying method is called)
     */

    /**
     * Indicates that the isTunnelActive value has changed.
     * The new value can be retrieved using public 'isTunnelActive' method.
     *
     * @param isTunnelActive The new value of the tunnel isTunnelActive; this
     *                       is provided for convenience; the same value can be retrieved
     *                       by using the public 'isTunnelActive()' method.
     */
    protected void isTunnelActiveChanged(final boolean isTunnelActive) {
    }

    /**
     * Indicates that the MAS service state has changed.
     * The new value can be retrieved using public 'getMasServiceState' method.
     *
     * @param state The new value of the MAS service state; this
     *              is provided for convenience; the same value can be retrieved
     *              by using the public 'getMasServiceState()' method.
     */
    protected void masServiceStateUpdated(final MasServiceState state) {
    }

    /**
     * Indicates that the MAS service connectivity state has changed.
     * The new value can be retrieved using public 'getMasServiceConnectivityState' method.
     *
     * @param state The new value of the MAS service connectivity state; this
     *              is provided for convenience; the same value can be retrieved
     *              by using the public 'getMasServiceConnectivityState()' method.
     */
    protected void masConnectivityStateUpdated(final MasServiceConnectivityState state) {
    }

    /**
     * Indicates that the hasRecentOutgoingPackets value has changed.
     * The new value can be retrieved using public 'hasRecentOutgoingPackets' method.
     *
     * @param hasRecentOutgoingPackets The new value of the tunnel hasRecentOutgoingPackets;
     *                                 this is provided for convenience; the same value can be retrieved
     *                                 by using the public 'hasRecentOutgoingPackets()' method.
     */
    protected void hasRecentOutgoingPacketsChanged(final boolean hasRecentOutgoingPackets) {
    }

    /**
     * Indicates that a specific interface's state has changed.
     * The new state value can be retrieved using 'getIfaceStates()' method.
     *
     * @param type  The interface type
     * @param state The new state of the interface.
     *              This is provided for convenience; the same value can be retrieved
     *              by using the public 'getIfaceStates()' method.
     */
    protected void ifaceStateUpdated(final InterfaceType type, final IfaceState state) {
    }

    /**
     * Indicates that per-interface traffic statistics have been updated.
     *
     * @param newDataPoint The new data point with traffic stats
     */
    protected void trafficStatsUpdated(final TrafficStatsDataPoint newDataPoint) {
    }

    /**
     * Notifies that the quality of some interfaces has changed
     *
     * @param qualities The interface qualities that have changed
     */
    protected void masQualityUpdated(final Map<InterfaceType, IfaceQuality> qualities) {
    }

    /**
     * The interface that is selected as the one chosen for seamless modes.
     *
     * @param iface The interface selected; or NULL if the quality is replicated
     *              (there is no one selected interface)
     */
    protected void masSeamlessSelectedIfaceUpdated(final InterfaceType iface) {
    }

    /**
     * The flag that indicates that the quality of all interfaces in enabled set is being replicated.
     *
     * @param isReplicating True if the quality of all interfaces is being replicated
     *                      for seamless modes; False if quality of the selected interface
     *                      is being used
     */
    protected void masSeamlessReplicatingUpdated(final boolean isReplicating) {
    }

    /**
     * Notification - link slow
     *
     * @param iface Interface type of the slow link
     */
    protected void masLinkSlow(final InterfaceType iface) {
    }

    /**
     * Notification - new remote host config is available (IP / DNS s addresses)
     *
     * @param ipAddresses List of IP addresses of the host
     * @param dnsAddresses List of DNS addresses of the host
     */
    protected void masRemoteHostConfigUpdated(final List<InetAddress> ipAddresses, final List<InetSocketAddress> dnsAddresses) {
    }

    /**
     * Defaults match a Disconnected, Inactive interface with no attempts.
     * handleMasIfaceStatusUpdate relies on these defaults for its first-seen comparison.
     */
    public static class IfaceState {
        /** The interface type */
        public InterfaceType type = null;
        /** The interface state */
        public IfaceStatus status = IfaceStatus.Disconnected;
        /** The interface connector state */
        public ConnectorState connectorState = ConnectorState.Inactive;
        /** The number of connection attempts */
        public int connectionAttempts = 0;
    }

    /**
     * Derives the MAS service state and the connectivity state from a set of flags. Every setter
     * recalculates both through update(), which fires the outer callbacks only when a value
     * actually changes. This is an inner class because it reads masServiceMode and calls the outer
     * class's callbacks.
     */
    class MasServiceStateObserver {
        private MasServiceState state;
        private MasServiceConnectivityState connState;

        private boolean fatalError;
        private boolean ctrlSockConnected;
        private boolean hasTunnelAddresses;
        private boolean hasHostIpAddresses;
        private boolean hasHostDnsAddresses;
        private boolean hasMasConnection;
        private boolean tunnelEnabled;

        /**
         * Starts as NotInitialized / NotConnected with every flag false, matching what
         * determineMasServiceState and update() would compute from these flags.
         */
        private MasServiceStateObserver() {
            state = MasServiceState.NotInitialized;
            connState = MasServiceConnectivityState.NotConnected;

            fatalError = false;
            ctrlSockConnected = false;
            hasTunnelAddresses = false;
            hasHostIpAddresses = false;
            hasHostDnsAddresses = false;
            hasMasConnection = false;
            tunnelEnabled = false;
        }

        /**
         * The checks run in order of precedence. A fatal error beats everything; then a missing
         * ctrl socket or mode; then the mode-specific requirements. For example, in Vpn mode with
         * the ctrl socket connected, host IPs present and no DNS addresses, the result is
         * Initialized, not Running.
         */
        private MasServiceState determineMasServiceState() {
            if (fatalError) {
                return MasServiceState.Failed;
            }

            if (!ctrlSockConnected || masServiceMode == null) {
                return MasServiceState.NotInitialized;
            }

            final boolean initialized;

            if (MasServiceMode.Virtual.equals(masServiceMode)) {
                initialized = hasHostIpAddresses && hasTunnelAddresses;
            } else if (MasServiceMode.Vpn.equals(masServiceMode)) {
                initialized = hasHostIpAddresses && hasHostDnsAddresses;
            } else {
                // Any non-null mode other than Virtual or Vpn makes every observer setter throw
                // IllegalStateException, because all of them call update().
                throw new IllegalStateException("Unrecognized MasServiceMode: " + masServiceMode);
            }

            if (initialized) {
                return MasServiceState.Running;
            } else {
                return MasServiceState.Initialized;
            }
        }

        /**
         * The service state is settled and reported before connectivity. When one flag change
         * alters both, masServiceStateUpdated fires before masConnectivityStateUpdated.
         */
        private void update() {
            final MasServiceState curState = this.determineMasServiceState();

            if (state != curState) {
                Logger.d(TAG, "MasServiceState changed: " + curState.toString());

                state = curState;
                masServiceStateUpdated(state);
            }

            final MasServiceConnectivityState curConnState;

            // Connected needs all three flags. A connected socket with the tunnel disabled is
            // Disabled regardless of interface connections. A socket that is down, or a tunnel
            // that is enabled but has no connected interface, gives NotConnected.
            if (ctrlSockConnected && hasMasConnection && tunnelEnabled) {
                curConnState = MasServiceConnectivityState.Connected;
            } else if (ctrlSockConnected && !tunnelEnabled) {
                curConnState = MasServiceConnectivityState.Disabled;
            } else {
                curConnState = MasServiceConnectivityState.NotConnected;
            }

            if (connState != curConnState) {
                Logger.d(TAG, "MasServiceConnectivityState changed: " + curConnState.toString());

                connState = curConnState;
                masConnectivityStateUpdated(connState);
            }
        }

        public MasServiceState getState() {
            return state;
        }

        public MasServiceConnectivityState getConnectivity() {
            return connState;
        }

        public void setFatalError() {
            // fatalError is never reset, so once set, the state stays Failed for the lifetime of
            // this object.
            fatalError = true;
            update();
        }

        /**
         * A disconnect also drops the tunnel address, host IP and MAS connection flags. A later
         * reconnect cannot reach Running or Connected until fresh updates set them again.
         * hasHostDnsAddresses and tunnelEnabled keep their last values.
         */
        public void setCtrlSockConnected(final boolean newVal) {
            ctrlSockConnected = newVal;
            if (!ctrlSockConnected) {
                hasTunnelAddresses = false;
                hasHostIpAddresses = false;
                hasMasConnection = false;
            }
            update();
        }

        public void setHasTunnelAddresses(final boolean newVal) {
            hasTunnelAddresses = newVal;
            update();
        }

        public void setHasHostIpAddresses(final boolean newVal) {
            hasHostIpAddresses = newVal;
            update();
        }

        public void setHasHostDnsAddresses(final boolean newVal) {
            hasHostDnsAddresses = newVal;
            update();
        }

        public void setHasMasConnection(final boolean newVal) {
            hasMasConnection = newVal;
            update();
        }

        public boolean isTunnelEnabled() {
            return tunnelEnabled;
        }

        public void setTunnelEnabled(final boolean newVal) {
            tunnelEnabled = newVal;
            update();
        }
    }
}
