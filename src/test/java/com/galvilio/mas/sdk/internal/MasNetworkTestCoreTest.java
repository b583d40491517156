/*
 * Each test links a ControlSocketPeer to the MasNetworkTestCore's socket manager, starts a VoIP
 * network test and answers as the MAS client would. A result message must reach
 * networkTestComplete, and a refused start must reach networkTestFailed. Both overrides put their
 * argument into one queue, which each test polls for up to five seconds.
 */
package com.galvilio.mas.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvilio.mas.sdk.networkTest.MasNetworkTest;
import com.galvilio.mas.sdk.networkTest.TestResult;
import com.galvilio.mas.sdk.networkTest.TestType;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestResult;
import com.galvilio.protocol.auto.ctrl.mas.StartNetworkTest;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;
import com.galvilio.protocol.ctrl.ControlSocketPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The network test over the control socket, with a test peer as the MAS client.
 */
@RunWith(RobolectricTestRunner.class)
public class MasNetworkTestCoreTest {
    private final LinkedBlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

    private final MasNetworkTestCore core = new MasNetworkTestCore(RuntimeEnvironment.getApplication()) {
        @Override
        protected void networkTestComplete(TestResult result) {
            outcomes.add(result);
        }

        @Override
        protected void networkTestFailed(MasNetworkTest.Error error) {
            outcomes.add(error);
        }
    };

    @Test
    public void aTestIsStartedAndItsResultReported() throws Exception {
        try (ControlSocketPeer peer = new ControlSocketPeer(core)) {
            // startNetworkTest returns true here, and although 300 is asked for, the
            // StartNetworkTest on the wire must carry duration 500.
            assertTrue(core.startNetworkTest(TestType.VoIP, 300, null));
            StartNetworkTest start = peer.receive(new StartNetworkTest());
            assertEquals(Integer.valueOf(500), start.getDuration());

            QualityScore score = new QualityScore();
            // Only QNS 42 and latency 60 are checked by value; jitter is never set and must be
            // reported as -1.
            score.setQns((byte) 42);
            score.setMosWeb(4.1f);
            score.setMosVoip(4.2f);
            score.setMosVideo(3.9f);
            QualityMetrics metrics = new QualityMetrics();
            metrics.setLatency(60);
            NetworkTestResult result = new NetworkTestResult();
            result.setHostId(MasClientController.MAS_HOST_ID);
            result.setQualityScore(score);
            result.setQualityMetrics(metrics);
            peer.send(result);

            TestResult reported = (TestResult) outcomes.poll(5, TimeUnit.SECONDS);
            assertEquals(42, reported.score.qns);
            assertEquals(60, reported.metrics.latency);
            assertEquals(-1, reported.metrics.jitter);
            // Once the result is reported, no test may still be in progress.
            assertFalse(core.isTestInProgress());
        }
    }

    @Test
    public void aRefusedStartFailsTheTest() throws Exception {
        try (ControlSocketPeer peer = new ControlSocketPeer(core)) {
            // The return value isn't checked here; the outcome comes from the peer's answer below.
            core.startNetworkTest(TestType.VoIP, 1000, null);
            StartNetworkTest start = peer.receive(new StartNetworkTest());

            SimpleResponse refusal = new SimpleResponse();
            // The refusal names the start's request type and the request id the core put on it;
            // the error code NotConnected must be reported as NoNetworkConnection.
            refusal.setRequestType(StartNetworkTest.DEF_TYPE);
            refusal.setRequestId(start.getRequestId());
            refusal.setCode(ErrorCode.NotConnected);
            peer.send(refusal);

            assertEquals(MasNetworkTest.Error.NoNetworkConnection, outcomes.poll(5, TimeUnit.SECONDS));
        }
    }
}
