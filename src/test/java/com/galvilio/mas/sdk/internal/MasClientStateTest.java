/*
 * Every test starts from a connected control socket. connect puts the state in Virtual mode,
 * registers the manager and links a ControlSocketPeer to it. It then waits for the
 * interface-status subscription request, after which the state must report Initialized and then
 * connectivity Disabled. The overridden callbacks push every event into one queue in arrival
 * order, and next takes them one at a time, so each assertion also checks the order of events. The
 * peer is closed after each test.
 */
package com.galvilio.mas.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasServiceMode;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.RemoteHostConfigUpdate;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateUpdate;
import com.galvilio.protocol.auto.mas.ClientLinkStats;
import com.galvilio.protocol.auto.mas.ConnectorState;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.protocol.ctrl.ControlSocketPeer;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.TrafficStatsDataPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A test peer plays the native MAS client on the control socket; MasClientState turns its updates
 * into the service's state, connectivity, quality and traffic callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MasClientStateTest {
    /**
     * One queue for all four callback kinds keeps their order relative to each other.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final MasClientState state = new MasClientState() {
        @Override
        protected void masServiceStateUpdated(MasServiceState s) {
            events.add(s);
        }

        @Override
        protected void masConnectivityStateUpdated(MasServiceConnectivityState s) {
            events.add(s);
        }

        @Override
        protected void masQualityUpdated(Map<InterfaceType, IfaceQuality> qualities) {
            events.add(qualities);
        }

        @Override
        protected void trafficStatsUpdated(TrafficStatsDataPoint dataPoint) {
            events.add(dataPoint);
        }
    };

    /** Does what the controller's manager does on the control socket's ups and downs. */
    private final SocketMessageManager manager = new SocketMessageManager() {
        @Override
        public void socketConnected() {
            // The socket is marked connected, then subscriptions start through this manager;
            // connect waits for the interface-status subscription among the messages sent.
            state.setCtrlSockConnected(true);
            state.startSubscriptions(this);
        }

        @Override
        public void socketDisconnected() {
            state.setCtrlSockConnected(false);
        }
    };

    private ControlSocketPeer peer;

    @Before
    public void connect() throws Exception {
        state.setMasServiceMode(MasServiceMode.Virtual);
        state.register(manager);
        // The peer finds this manager through the state's field, starts it on a loopback socket
        // and waits until it reports connected, which triggers socketConnected above.
        peer = new ControlSocketPeer(manager);
        // receive skips other messages until the subscription request arrives; it throws if the
        // socket closes first or nothing comes within the peer's 5-second read timeout.
        assertNotNull(peer.receive(new MasIfaceStatusSubRequest()));
        // Setting up the connection must yield exactly these two events, Initialized first and
        // Disabled second.
        assertEquals(MasServiceState.Initialized, next());
        assertEquals(MasServiceConnectivityState.Disabled, next());
    }

    @After
    public void close() throws Exception {
        peer.close();
    }

    /**
     * poll returns null after 5 seconds with no event, so a missing event fails the next
     * assertEquals instead of hanging the test.
     */
    private Object next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void tunnelHostAndInterfaceUpdatesMakeTheServiceRunningAndConnected() throws Exception {
        InetAddress tunAddr = InetAddress.getByName("10.7.0.2");
        TunnelIfaceStateUpdate tunnel = new TunnelIfaceStateUpdate();
        tunnel.setIsInitialized(true);
        tunnel.setIsEnabled(true);
        tunnel.setName("tun0");
        tunnel.setAddresses(Collections.singletonList(tunAddr));
        // An initialized, enabled tunnel with an address makes the next event connectivity
        // NotConnected, with no service-state change before it.
        peer.send(tunnel);
        assertEquals(MasServiceConnectivityState.NotConnected, next());

        RemoteHostConfigUpdate host = new RemoteHostConfigUpdate();
        host.setHostId(MasClientController.MAS_HOST_ID);
        host.getIpAddresses().add(tunAddr);
        peer.send(host);
        assertEquals(MasServiceState.Running, next());

        MasIfaceStatusUpdate wifi = new MasIfaceStatusUpdate();
        wifi.setHostId(MasClientController.MAS_HOST_ID);
        // The interface index is the WiFi constant's position in InterfaceType, cast to a byte.
        wifi.setIfaceIndex((byte) InterfaceType.WiFi.ordinal());
        wifi.setIfaceStatus(IfaceStatus.Connected);
        wifi.setConState(ConnectorState.Inactive);
        wifi.setConAttempts(1);
        peer.send(wifi);
        // A Connected status on WiFi, with connector Inactive and one attempt, makes connectivity
        // Connected, both as an event and as the state read back after it.
        assertEquals(MasServiceConnectivityState.Connected, next());
        assertEquals(MasServiceConnectivityState.Connected, state.getMasServiceConnectivityState());
    }

    @Test
    public void linkAndTrafficStatsReachTheQualityAndTrafficCallbacks() throws Exception {
        ClientLinkStats measured = new ClientLinkStats();
        measured.setLinkRtt(80);
        measured.setLinkJitter(12);
        LinkStatsUpdate.IndexLinkStats link = new LinkStatsUpdate.IndexLinkStats();
        link.setLinkIndex((byte) InterfaceType.Mobile.ordinal());
        // Server and client get empty stats objects, so only the client-specific RTT 80 and jitter
        // 12 carry values.
        link.setServer(new SchedulerLinkStats());
        link.setClient(new SchedulerLinkStats());
        link.setClientSpecific(measured);
        LinkStatsUpdate stats = new LinkStatsUpdate();
        stats.setHostId(MasClientController.MAS_HOST_ID);
        stats.setLinkStats(Collections.singletonList(link));
        peer.send(stats);

        // The quality callback gets a map keyed by interface; the Mobile entry must carry latency
        // 80 and jitter 12 and equal what getIfaceQuality returns afterwards.
        IfaceQuality quality = ((Map<InterfaceType, IfaceQuality>) next()).get(InterfaceType.Mobile);
        assertEquals(80, quality.metrics.latency);
        assertEquals(12, quality.metrics.jitter);
        assertEquals(quality, state.getIfaceQuality(InterfaceType.Mobile));

        MasIfaceTrafficStatsUpdate.IndexTrafficStats counters = new MasIfaceTrafficStatsUpdate.IndexTrafficStats();
        counters.setIfaceIndex((byte) InterfaceType.WiFi.ordinal());
        counters.setBytesSent(1500L);
        counters.setBytesRcvd(64000L);
        MasIfaceTrafficStatsUpdate traffic = new MasIfaceTrafficStatsUpdate();
        traffic.setHostId(MasClientController.MAS_HOST_ID);
        traffic.setStats(Collections.singletonList(counters));
        // The WiFi counters, 1500 bytes sent and 64000 received, must reach the WiFi entry of the
        // traffic data point unchanged.
        peer.send(traffic);

        TrafficStatsDataPoint point = (TrafficStatsDataPoint) next();
        assertEquals(1500L, point.interfaceData.get(InterfaceType.WiFi).bytesSent);
        assertEquals(64000L, point.interfaceData.get(InterfaceType.WiFi).bytesRcvd);
    }
}
