/*
 * Keeps a local cache of interface, link, traffic, VoIP, seamless-event and default-scheduler data
 * received over a local control socket, and notifies subclasses through overridable hooks. start
 * resolves the socket path under the app files directory, registers the message handlers built in
 * the constructor and starts the socket manager. On connect it asks for the default scheduler and
 * subscribes to six update streams; on disconnect it retries after a delay. Each handler validates
 * its message, drops it on CodecException, updates state keyed by interface index, then fires a
 * hook. Getters by InterfaceType resolve only after a MasIfaceDataUpdate has mapped that type to
 * an index.
 */
package com.galvilio.mas;

import android.content.Context;
import android.os.Handler;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;
import com.galvilio.protocol.auto.ctrl.mas.DefaultMasSchedulerResp;
import com.galvilio.protocol.auto.ctrl.mas.GetDefaultMasScheduler;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceDataSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceDataUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsUpdate;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.service.types.InterfaceType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasStatsBase {
    /**
     * Delay before restart is retried after the socket disconnects.
     */
    private static final int RECONNECT_DELAY_MS = 1000;
    /**
     * If no further VoIP update arrives within this many milliseconds of the last one, voipStats
     * is cleared and voipStatsUpdated fires.
     */
    private static final int VOIP_STATS_TIMEOUT = 5000;

    private final String masClientRunnerDir;
    private final String masClientCtrlSockName;

    private Context context;
    private String masClientCtrlSockPath;
    private final short masHostId;

    /**
     * Callbacks from the socket manager; socketConnected and socketDisconnected drive the request
     * and reconnect cycle.
     */
    private final SocketMessageManager socketMessageManager = new SocketMessageManager() {
        @Override
        public void socketConnected() {
            final GetDefaultMasScheduler getDefaultMasScheduler = new GetDefaultMasScheduler();
            getDefaultMasScheduler.setHostId(masHostId);
            // No reply callback is passed; the DefaultMasSchedulerResp is picked up by its
            // registered handler instead.
            socketMessageManager.send(getDefaultMasScheduler, null);

            // Subscriptions go out before connectionChanged, so a subclass reacting to the
            // connection already has the subscriptions in flight.
            sendSubscriptionRequests();
            connectionChanged();
        }

        @Override
        public void socketDisconnected() {
            // restart only reopens the socket while context is set, so a retry that fires after
            // stop() does not reconnect.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restart();
                }
            }, MasStatsBase.RECONNECT_DELAY_MS);

            connectionChanged();
        }
    };

    /**
     * Expiry for VoIP stats, posted and re-posted by the VoIP handler; clearing to null lets
     * subclasses treat the stats as stale.
     */
    private final Runnable voipStatsTimer = new Runnable() {
        @Override
        public void run() {
            voipStats = null;
            voipStatsUpdated();
        }
    };

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so delayed
     * retries and the VoIP timer run on that thread.
     */
    private final Handler handler = new Handler();

    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();

    /**
     * Each type is mapped only on its first data update; later updates with a different index for
     * the same type are ignored.
     */
    private Map<InterfaceType, Byte> ifaceIndices = new HashMap<>();
    /**
     * The status, link and traffic maps are keyed by the raw index from the messages, and entries
     * are never removed, not even on stop or reconnect.
     */
    private Map<Byte, IfaceStatus> ifaceStates = new HashMap<>();
    private Map<Byte, LinkStatsUpdate.LinkStats> linkStats = new HashMap<>();

    protected VoipStatsUpdate voipStats = null;
    protected MasStatsSeamlessEvent seamlessEvent = null;

    private Map<Byte, MasIfaceTrafficStatsUpdate.TrafficStats> trafficStats = new HashMap<>();

    private Scheduler defaultScheduler = null;
    /**
     * Set after subscribing so that the first VoIP update is dropped; reset by restart.
     */
    private boolean ignoreFirstVoipStatsUpdate = false;

    /**
     * Handlers are built once here and reused across each start and stop cycle.
     */
    protected MasStatsBase(short hostId, String clientRunnerDir, String clientCtrlSockName) {
        masHostId = hostId;
        masClientRunnerDir = clientRunnerDir;
        masClientCtrlSockName = clientCtrlSockName;
        createMsgHandlers();
    }

    /**
     * Idempotent while started. Example: files dir F, runner dir "r" and socket name "s" give the
     * socket path F/r/s.
     */
    public void start(Context srcContext) {
        if (srcContext == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (isStarted()) {
            return;
        }

        context = srcContext;

        final String sockDir = new File(context.getFilesDir(), masClientRunnerDir).toString();
        masClientCtrlSockPath = new File(sockDir, masClientCtrlSockName).toString();

        // Handlers are registered before the socket starts so that no early message is missed.
        for (ProtocolMessageHandler handler : msgHandlers) {
            socketMessageManager.setHandler(handler);
        }

        restart();
    }

    /**
     * Unregisters the handlers before stopping the socket; clearing context makes isStarted false.
     * Cached stats are kept.
     */
    public void stop() {
        if (!isStarted()) {
            return;
        }

        for (ProtocolMessageHandler handler : msgHandlers) {
            socketMessageManager.removeHandler(handler);
        }

        socketMessageManager.stop();

        context = null;
    }

    public boolean isStarted() {
        return (context != null);
    }

    private Byte getIfaceIndexForIfaceType(final InterfaceType ifaceType) {
        return ifaceIndices.get(ifaceType);
    }

    /**
     * Linear reverse lookup; returns null when no type has been mapped to that index yet.
     */
    private InterfaceType getIfaceTypeforIfaceIndex(final Byte ifaceIndex) {
        for (Map.Entry<InterfaceType, Byte> item : ifaceIndices.entrySet()) {
            if (item.getValue().equals(ifaceIndex)) {
                return item.getKey();
            }
        }

        return null;
    }

    /**
     * For a type with no index yet, the lookup key is null, and since HashMap has no null entry
     * here, the result is null; the same holds for the two getters below.
     */
    public IfaceStatus getStatusForIface(final InterfaceType ifaceType) {
        return ifaceStates.get(getIfaceIndexForIfaceType(ifaceType));
    }

    public LinkStatsUpdate.LinkStats getStatsForIface(final InterfaceType ifaceType) {
        return linkStats.get(getIfaceIndexForIfaceType(ifaceType));
    }

    public MasIfaceTrafficStatsUpdate.TrafficStats getTrafficForIface(final InterfaceType ifaceType) {
        return trafficStats.get(getIfaceIndexForIfaceType(ifaceType));
    }

    public boolean isConnected() {
        return socketMessageManager.isConnected();
    }

    /**
     * Synchronized to pair with the write in the DefaultMasSchedulerResp handler.
     */
    protected synchronized Scheduler getDefaultScheduler() {
        return defaultScheduler;
    }

    protected void connectionChanged() {
        // No-op, this method should be overridden in derived classes
    }

    protected void ifaceStatesUpdated() {
        // No-op, this method should be overridden in derived classes
    }

    protected void linkStatsUpdated() {
        // No-op, this method should be overridden in derived classes
    }

    protected void seamlessEventUpdated() {
        // No-op, this method should be overridden in derived classes
    }

    protected void voipStatsUpdated() {
        // No-op, this method should be overridden in derived classes
    }

    protected void trafficStatsUpdated() {
        // No-op, this method should be overridden in derived classes
    }

    private void createMsgHandlers() {
        msgHandlers.add(new ProtocolMessageHandler<MasIfaceDataUpdate>(new MasIfaceDataUpdate()) {
            @Override
            protected void receivedMessage(final MasIfaceDataUpdate dataUpdate) {
                try {
                    dataUpdate.validate();
                } catch (CodecException ignored) {
                    return;
                }

                if (!dataUpdate.hasIfaceType()) {
                    return;
                }

                final com.galvilio.protocol.auto.network.InterfaceType protoIfaceType =
                        dataUpdate.getIfaceType();

                final InterfaceType ifaceType;

                // MobileLTE and Mobile both map to Mobile, so whichever reports first claims the
                // Mobile index.
                if (com.galvilio.protocol.auto.network.InterfaceType.WiFi == protoIfaceType) {
                    ifaceType = InterfaceType.WiFi;
                } else if (com.galvilio.protocol.auto.network.InterfaceType.MobileLTE == protoIfaceType
                        || com.galvilio.protocol.auto.network.InterfaceType.Mobile == protoIfaceType) {
                    ifaceType = InterfaceType.Mobile;
                } else {
                    // Unknown iface type
                    return;
                }

                final Byte ifaceIndex = dataUpdate.getIfaceIndex();

                // A new mapping can make data already stored under this index reachable, so the
                // three hooks fire even though this message carries no stats.
                if (ifaceIndices.get(ifaceType) == null) {
                    // The first update for this interface
                    ifaceIndices.put(ifaceType, ifaceIndex);

                    ifaceStatesUpdated();
                    linkStatsUpdated();
                    trafficStatsUpdated();

                    // A seamless event that arrived before this mapping has a null type; it is
                    // filled in here when its selected index matches.
                    if (seamlessEvent != null && seamlessEvent.getUpdate() != null
                            && seamlessEvent.getUpdate().hasSelectedIface()
                            && seamlessEvent.getUpdate().getSelectedIface().equals(ifaceIndex)) {
                        seamlessEvent.setIfaceType(ifaceType);
                        seamlessEventUpdated();
                    }
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<MasIfaceStatusUpdate>(new MasIfaceStatusUpdate()) {
            @Override
            protected void receivedMessage(final MasIfaceStatusUpdate statusUpdate) {
                try {
                    statusUpdate.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // The latest status replaces any earlier one for the same index.
                ifaceStates.put(statusUpdate.getIfaceIndex(), statusUpdate.getIfaceStatus());
                ifaceStatesUpdated();
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<LinkStatsUpdate>(new LinkStatsUpdate()) {
            @Override
            protected void receivedMessage(final LinkStatsUpdate statsUpdate) {
                try {
                    statsUpdate.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // Each entry is stored under its link index; links missing from this message keep
                // their previous stats.
                for (final LinkStatsUpdate.IndexLinkStats item : statsUpdate.getLinkStats()) {
                    linkStats.put(item.getLinkIndex(), item);
                }

                linkStatsUpdated();
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<VoipStatsUpdate>(new VoipStatsUpdate()) {
            @Override
            protected void receivedMessage(final VoipStatsUpdate statsUpdate) {
                try {
                    statsUpdate.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // Drops exactly one update after each subscription round, without arming the
                // timeout.
                if (ignoreFirstVoipStatsUpdate) {
                    ignoreFirstVoipStatsUpdate = false;
                    return;
                }

                if (statsUpdate != null) {
                    // Each accepted update moves the expiry to 5000 ms after it, so the stats
                    // clear only after 5000 ms of silence.
                    handler.removeCallbacks(voipStatsTimer);
                    handler.postDelayed(voipStatsTimer, VOIP_STATS_TIMEOUT);

                    voipStats = statsUpdate;
                    voipStatsUpdated();
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<SeamlessEventUpdate>(new SeamlessEventUpdate()) {
            @Override
            protected void receivedMessage(final SeamlessEventUpdate eventUpdate) {
                try {
                    eventUpdate.validate();
                } catch (CodecException ignored) {
                    return;
                }

                if (eventUpdate != null) {
                    // Each event replaces the previous one. If its selected index is not mapped
                    // yet, the type is null until the data handler fills it in.
                    seamlessEvent = new MasStatsSeamlessEvent(eventUpdate);

                    if (eventUpdate.hasSelectedIface()) {
                        seamlessEvent.setIfaceType(getIfaceTypeforIfaceIndex(eventUpdate.getSelectedIface()));
                    }

                    seamlessEventUpdated();
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<MasIfaceTrafficStatsUpdate>
                (new MasIfaceTrafficStatsUpdate()) {
            @Override
            protected void receivedMessage(final MasIfaceTrafficStatsUpdate trafficUpdate) {
                try {
                    trafficUpdate.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // Same merge rule as link stats: entries are updated per interface index and
                // others are left unchanged.
                for (final MasIfaceTrafficStatsUpdate.IndexTrafficStats item : trafficUpdate.getStats()) {
                    trafficStats.put(item.getIfaceIndex(), item);
                }

                trafficStatsUpdated();
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<DefaultMasSchedulerResp>(
                new DefaultMasSchedulerResp()) {
            @Override
            protected void receivedMessage(final DefaultMasSchedulerResp schedulerResp) {
                try {
                    schedulerResp.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // Locks on the outer instance, matching getDefaultScheduler; no hook is fired for
                // this value.
                synchronized (MasStatsBase.this) {
                    defaultScheduler = schedulerResp.getScheduler();
                }
            }
        });
    }

    /**
     * Called from start and from the delayed retry; the socket starts only while started and the
     * files directory is available.
     */
    private void restart() {
        if (context != null && context.getFilesDir() != null) {
            socketMessageManager.start(masClientCtrlSockPath, SocketMessageManager.LocalServerMode.FilesystemPathClient);
        }

        // Clears VoIP state from the previous connection so that a stale timer cannot clear fresh
        // stats.
        ignoreFirstVoipStatsUpdate = false;
        handler.removeCallbacks(voipStatsTimer);
    }

    /**
     * Marks the request as a subscribe before sending; a null request is skipped.
     */
    private void sendSubRequest(final SubscriptionRequest request) {
        if (request != null) {
            request.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
            socketMessageManager.send(request, null);
        }
    }

    /**
     * Returns false without sending anything when the socket is not connected.
     */
    private boolean sendSubscriptionRequests() {
        if (!socketMessageManager.isConnected()) {
            return false;
        }

        sendSubRequest(new MasIfaceDataSubRequest());
        sendSubRequest(new MasIfaceStatusSubRequest());
        sendSubRequest(new LinkStatsSubRequest());
        sendSubRequest(new MasIfaceTrafficStatsSubRequest());
        sendSubRequest(new VoipStatsSubRequest());
        sendSubRequest(new SeamlessEventSubRequest());

        // The very first VoIP stats update after subscribing is not consumed.
        ignoreFirstVoipStatsUpdate = true;

        // Drops the old VoIP stats without calling voipStatsUpdated; the first real update after
        // the ignored one restores them and arms the timer.
        handler.removeCallbacks(voipStatsTimer);
        voipStats = null;

        return true;
    }
}
