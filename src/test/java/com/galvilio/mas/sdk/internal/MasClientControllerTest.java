/*
 * Tests MasClientController with no MAS client connected, so every message it would send stays in
 * its private pendingMessages list. lastQueued reads that list by reflection to check what
 * threshold and seamless configs become on the wire. An anonymous subclass puts each service-state
 * change into a blocking queue. The third test starts the worker and the controller and waits for
 * a failed native run to be reported as Failed. The worker is shut down after every test.
 */
package com.galvilio.mas.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;
import com.galvilio.mas.sdk.config.SeamlessConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetSeamlessSchedulerConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetThresholdSeamlessSchedulerConfig;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.quality.QualityCriteria;
import com.galvilio.utilities.ClientInfoManager;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskSchedulerAndroid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MasClientControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The worker is started only in the test that waits for a state change; the other two only
     * read what was queued.
     */
    private final ServiceWorker worker = new ServiceWorker(new TaskSchedulerAndroid(context));
    private final LinkedBlockingQueue<MasServiceState> states = new LinkedBlockingQueue<>();
    /**
     * Overriding masServiceStateUpdated puts each state into a blocking queue, so a test can wait
     * for a change that comes from another thread.
     */
    private final MasClientController controller = new MasClientController(context, worker, new ClientInfoManager(context)) {
        @Override
        protected void masServiceStateUpdated(MasServiceState state) {
            states.add(state);
        }
    };

    @After
    public void stop() {
        worker.shutdown();
    }

    /** The last message the controller queued for the MAS client (nothing is connected here). */
    private Object lastQueued() throws Exception {
        Field field = MasClientController.class.getDeclaredField("pendingMessages");
        field.setAccessible(true);
        // The cast is unchecked; the newest message sits at the end, so index size()-1 is the one
        // just queued, and an empty list would throw.
        List<MasClientController.MessageAndFd> pending = (List<MasClientController.MessageAndFd>) field.get(controller);
        return pending.get(pending.size() - 1).msg;
    }

    @Test
    public void thresholdCriteriaSendJitterAsJitter() throws Exception {
        // The two numbers after the match type, 150 and 30, must come back as latency 150 and
        // jitter 30 in the threshold that is sent.
        controller.setThresholdSeamlessConfig(new QualityCriteria(QualityCriteria.MatchType.MatchAll,
                150, 30, -1, -1, -1, -1, -1));

        QualityMetrics sent = ((SetThresholdSeamlessSchedulerConfig) lastQueued()).getQualityThreshold().getQualityMetrics();
        assertEquals(Integer.valueOf(150), sent.getLatency());
        assertEquals(Integer.valueOf(30), sent.getJitter());
    }

    @Test
    public void seamlessConfigKeepsReplicationLengthApartFromTheRttThreshold() throws Exception {
        SeamlessConfig config = new SeamlessConfig();
        // Only packetReplicationLength is set, so the poor RTT threshold must stay null, showing
        // the 2000 isn't copied into it.
        config.packetReplicationLength = 2000;
        controller.setCommonSeamlessConfig(config);

        SetSeamlessSchedulerConfig sent = (SetSeamlessSchedulerConfig) lastQueued();
        assertEquals(Integer.valueOf(2000), sent.getPacketReplicationLength());
        assertNull(sent.getPoorRttThreshold());
    }

    @Test
    public void aFailedNativeRunMarksTheServiceFailed() throws Exception {
        // The worker must run here because this test waits for a state reported after start.
        worker.start();
        MasConfig config = new MasConfig();
        config.certificateUrl = "https://127.0.0.1/cert";
        config.wifiConnection = new MasConnection(InetAddress.getLoopbackAddress(), 20007);
        config.mobileConnection = config.wifiConnection;

        controller.start(context, config);

        // poll returns null if no state arrives within 5 seconds, and that also fails the
        // equality.
        assertEquals(MasServiceState.Failed, states.poll(5, TimeUnit.SECONDS));
    }
}
