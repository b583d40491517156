/*
 * Runs one network quality test against MAS over a local control socket. startNetworkTest connects
 * the socket if needed, sends a StartNetworkTest with a new request ID and marks the test as
 * running, and updateNetworkTest can then send UpdateNetworkTest messages. The two handlers
 * registered in the constructor react to replies. An invalid message, a failure code or a socket
 * drop while a test runs ends it through failNetworkTest, and a successful NetworkTestResult ends
 * it through completeNetworkTest. Both paths stop the test and the socket before passing a mapped
 * error or a converted TestResult to the subclass's abstract callbacks.
 */
package com.galvilio.mas.sdk.internal;

import android.content.Context;

import com.galvilio.mas.sdk.networkTest.MasNetworkTest;
import com.galvilio.mas.sdk.networkTest.TestResult;
import com.galvilio.mas.sdk.networkTest.TestType;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestResult;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestType;
import com.galvilio.protocol.auto.ctrl.mas.StartNetworkTest;
import com.galvilio.protocol.auto.ctrl.mas.UpdateNetworkTest;
import com.galvilio.protocol.auto.network.QualityCriteria;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.utilities.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Core functionality of the network tests.
 * Should be extended by a child that implements the result callbacks.
 */
public abstract class MasNetworkTestCore
{
    private static final String TAG = MasNetworkTestCore.class.getName();

    /**
     * A list of registered message handlers (only filled in the constructor,
     * so we don't need to synchronize access to it)
     */
    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();
    /**
     * The disconnect callback fails the test only while one is running. stopNetworkTest clears the
     * flag before calling stop(), so if stop() itself reports a disconnect, no second failure is
     * raised.
     */
    private final SocketMessageManager socketMessageManager = new SocketMessageManager() {
        @Override
        public void socketConnected()
        {
            Logger.d(TAG, "SocketMessageManager connected");
        }

        @Override
        public void socketDisconnected()
        {
            if (isTestInProgress()) {
                Logger.d(TAG, "SocketMessageManager disconnected; Failing test");
                failNetworkTest(ErrorCode.SocketFailed);
            }
        }
    };
    /**
     * The amount of time the SocketMessageManager should wait when connecting to MAS
     */
    private static final int SOCKET_MESSAGE_MANAGER_CONNECT_TIMEOUT = 200; // ms

    private final Context context;
    /**
     * Incremented before each start request. Only a SimpleResponse that echoes the latest value
     * counts as the answer to the current start. For example, after two starts this holds 2, and a
     * late response carrying 1 is ignored.
     */
    private int startRequestID = 0;
    /**
     * Set once the start request is sent and cleared by stopNetworkTest. Both message handlers and
     * the disconnect callback drop their input while it is false.
     */
    private boolean isTestInProgress = false;

    // Path to MAS control socket relative to the context files directory
    private final String masClientCtrlSockPath;

    private static final int MIN_START_DURATION = 500; // ms
    private static final int MIN_UPDATE_DURATION = 200; // ms

    protected MasNetworkTestCore(Context context)
    {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        this.context = context;
        // Relative path "mas/s" built with File so the platform separator is used. It is resolved
        // against getFilesDir() only when startNetworkTest connects.
        this.masClientCtrlSockPath = new File("mas", "s").toString();

        // The handlers must exist before the loop registers them with the socket manager.
        // Registration happens only here, once per instance.
        createMsgHandlers();
        for (ProtocolMessageHandler msgHandler : msgHandlers) {
            socketMessageManager.setHandler(msgHandler);
        }
    }

    /**
     * Returns true if test in progress.  Intended to be used synchronously.
     */
    public boolean isTestInProgress()
    {
        return isTestInProgress;
    }

    /**
     * Sends start request to MAS
     *
     * @param testType the type of test; only VoIP is supported
     * @param duration the length of this test in ms
     * @param criteria early return criteria
     * @return false if the test could not be started
     */
    public boolean startNetworkTest(TestType testType, int duration, QualityCriteria criteria)
    {
        // A second start is refused rather than restarting, so startRequestID and the socket stay
        // tied to the running test.
        if (isTestInProgress) {
            Logger.e(TAG, "Can't start a test; Test already in progress");
            return false;
        }

        // getFilesDir() is the base of the socket path built below, so it is checked before any
        // request is built.
        if (context.getFilesDir() == null) {
            Logger.e(TAG, "Can't start a test; Invalid context files directory");
            return false;
        }

        // Short durations are only logged here. The clamp happens when the request is filled in,
        // so 300 is sent as 500 while 800 is sent unchanged.
        if (duration < MIN_START_DURATION) {
            Logger.e(TAG, "Duration " + duration + " ms is less than " + MIN_START_DURATION
                    + " ms; Using " + MIN_START_DURATION + " ms instead");
        }

        StartNetworkTest req = new StartNetworkTest();
        req.setDuration(duration < MIN_START_DURATION ? MIN_START_DURATION : duration);
        req.setHostId(MasClientController.MAS_HOST_ID);

        // Only VoIP maps to a protocol test type. Any other TestType returns false before the
        // socket is touched.
        switch (testType) {
            case VoIP:
                req.setTestType(NetworkTestType.VoIP);
                break;
            default:
                // Only VoIP is supported for now
                Logger.e(TAG, "Can't start a test; Test type " + testType.toString() + " is not valid");
                return false;
        }

        // Criteria are attached only when at least one threshold field is set, so a
        // QualityCriteria with no fields set is not sent.
        if (criteria != null && hasCriteria(criteria)) {
            req.setEarlyReturnCriteria(criteria);
        }
        Logger.d(TAG, "Starting test");
        // An open connection is reused. Otherwise the manager connects as a filesystem-path client
        // with the 200 ms timeout, and a failed connect returns false with isTestInProgress still
        // false.
        if (!socketMessageManager.isConnected()) {
            String socketPath = new File(context.getFilesDir(), masClientCtrlSockPath).toString();
            if (!socketMessageManager.start(socketPath, SocketMessageManager.LocalServerMode.FilesystemPathClient,
                    SOCKET_MESSAGE_MANAGER_CONNECT_TIMEOUT)) {
                Logger.e(TAG, "Can't start a test; Socket message manager failed to start");
                return false;
            }
        }

        // The pre-increment gives the first request ID 1. The SimpleResponse handler matches start
        // responses against this value.
        req.setRequestId(++startRequestID);

        Logger.d(TAG, "Sending start request");
        socketMessageManager.send(req);

        isTestInProgress = true;

        return true;
    }

    /**
     * Sends update request to MAS
     *
     * @param duration Duration in ms; Should be larger than the period of time since test started
     * @param criteria early return criteria
     * @return false if no test in progress
     */
    public boolean updateNetworkTest(int duration, QualityCriteria criteria)
    {
        // An update needs a running test but carries no request ID. Its responses are ignored by
        // the SimpleResponse handler.
        if (!isTestInProgress()) {
            Logger.d(TAG, "Can't update the test; No test in progress");
            return false;
        }

        // Same clamping as for start, with a 200 ms floor: 150 is sent as 200.
        if (duration < MIN_UPDATE_DURATION) {
            Logger.e(TAG, "Duration " + duration + " ms is less than " + MIN_UPDATE_DURATION
                    + " ms; Using " + MIN_UPDATE_DURATION + " ms instead");
        }

        UpdateNetworkTest req = new UpdateNetworkTest();
        req.setDuration(duration < MIN_UPDATE_DURATION ? MIN_UPDATE_DURATION : duration);
        req.setHostId(MasClientController.MAS_HOST_ID);
        if (criteria != null && hasCriteria(criteria)) {
            req.setEarlyReturnCriteria(criteria);
        }

        Logger.d(TAG, "Sending update request");
        socketMessageManager.send(req);

        return true;
    }

    /**
     * Stops the test and disconnects from MAS
     */
    public void stopNetworkTest()
    {
        // The flag is cleared before the socket stops, so handlers and the disconnect callback
        // ignore anything that arrives during or after shutdown. Both failNetworkTest and
        // completeNetworkTest call this method.
        isTestInProgress = false;

        Logger.d(TAG, "Stopping the socket message manager");
        socketMessageManager.stop();
    }

    /**
     * Returns true if any score field (qns, mosWeb, mosVoip, mosVideo) or any of latency, jitter
     * or active packet loss is present. WiFi RSSI and the mobile fields are not checked, so
     * criteria holding only those count as empty.
     */
    private boolean hasCriteria(QualityCriteria criteria)
    {
        if (criteria.hasQualityScore()) {
            QualityScore qualityScore = criteria.getQualityScore();
            if (qualityScore.hasQns() || qualityScore.hasMosWeb() || qualityScore.hasMosVoip()
                    || qualityScore.hasMosVideo()) {
                return true;
            }
        }

        if (criteria.hasQualityMetrics()) {
            QualityMetrics qualityMetrics = criteria.getQualityMetrics();
            if (qualityMetrics.hasLatency() || qualityMetrics.hasJitter() || qualityMetrics.hasActivePktLoss()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A protected abstract method called when the test failed.  Should be overridden in subclass.
     */
    protected abstract void networkTestFailed(MasNetworkTest.Error error);

    /**
     * Convenient method to get the error from the generic error code, stop the test and fail to user.
     *
     * @param code general error code
     */
    private void failNetworkTest(ErrorCode code)
    {
        // Stopping first clears the flag before the subclass callback runs, so the callback can
        // start a new test without being refused.
        stopNetworkTest();

        MasNetworkTest.Error error;
        // NotConnected and NotAvailable become NoNetworkConnection, and SocketFailed and
        // ProtocolError become ServiceCommunicationError. Every other code, including any failure
        // code carried in a result or response, becomes InternalError.
        switch (code) {
            case NotConnected:
            case NotAvailable:
                error = MasNetworkTest.Error.NoNetworkConnection;
                break;
            case SocketFailed:
            case ProtocolError:
                error = MasNetworkTest.Error.ServiceCommunicationError;
                break;
            default:
                error = MasNetworkTest.Error.InternalError;
        }

        networkTestFailed(error);
    }

    /**
     * An abstract method called when the test completed.  Should be overridden in subclass.
     */
    protected abstract void networkTestComplete(TestResult result);

    /**
     * Called when result is received; Performs test cleanup and calls networkTestComplete
     */
    private void completeNetworkTest(NetworkTestResult testResult)
    {
        // Stops before reporting for the same reason as in failNetworkTest: the subclass may start
        // another test from networkTestComplete.
        stopNetworkTest();

        QualityScore qualityScore = testResult.getQualityScore();
        QualityMetrics qualityMetrics = testResult.getQualityMetrics();

        // The score fields are read without presence checks. This method is called only from the
        // result handler, after msg.validate() has succeeded.
        byte qns = qualityScore.getQns();
        double mosWeb = qualityScore.getMosWeb().floatValue();
        double mosVoip = qualityScore.getMosVoip().floatValue();
        double mosVideo = qualityScore.getMosVideo().floatValue();

        com.galvilio.quality.types.QualityScore score = new com.galvilio.quality.types.QualityScore(qns, mosWeb,
                mosVoip, mosVideo);

        // invalid value is -1
        int latency = qualityMetrics.hasLatency() ? qualityMetrics.getLatency().intValue() : -1;
        int jitter = qualityMetrics.hasJitter() ? qualityMetrics.getJitter().intValue() : -1;
        byte pktLoss = qualityMetrics.hasActivePktLoss() ? qualityMetrics.getActivePktLoss().byteValue() : -1;

        // invalid value is 99
        byte wifiRssi = qualityMetrics.hasWifiRssi() ? qualityMetrics.getWifiRssi().byteValue() : (byte) 99;
        byte mobileSignal = qualityMetrics.hasMobileSignalStrength() ?
                qualityMetrics.getMobileSignalStrength().byteValue() : (byte) 99;
        byte mobileErr = qualityMetrics.hasMobileErrorRate() ? qualityMetrics.getMobileErrorRate().byteValue() :
                (byte) 99;

        com.galvilio.quality.types.QualityMetrics metrics = new com.galvilio.quality.types.QualityMetrics(latency,
                jitter, pktLoss, wifiRssi, mobileSignal, mobileErr);

        networkTestComplete(new TestResult(score, metrics));
    }

    /**
     * Register message handlers
     */
    private void createMsgHandlers()
    {
        // The checks run in order: ignore the message when idle, fail on a decode error, ignore a
        // foreign host ID, fail on a non-success code, and otherwise complete. Because validation
        // comes before the host check, a malformed message fails the test even if it was meant for
        // another host.
        msgHandlers.add(new ProtocolMessageHandler<NetworkTestResult>(new NetworkTestResult()) {
            @Override
            protected void receivedMessage(NetworkTestResult msg)
            {
                if (!isTestInProgress) {
                    Logger.d(TAG, "Not running a test; Ignoring NetworkTestResult message");
                    return;
                }

                try {
                    msg.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Got invalid test result");
                    failNetworkTest(ErrorCode.ProtocolError);
                    return;
                }

                // A result for another host is dropped without ending the test, so the test keeps
                // waiting for its own result.
                if (msg.getHostId().shortValue() != MasClientController.MAS_HOST_ID) {
                    Logger.d(TAG, "Received host ID " + msg.getHostId() + " does not match expected host ID "
                            + (int) MasClientController.MAS_HOST_ID);
                    return;
                }

                // A result with no code is treated as success.
                if (msg.hasCode() && msg.getCode() != ErrorCode.Success) {
                    Logger.e(TAG, "Test result denotes failure; " + msg.getCode().toString());
                    failNetworkTest(msg.getCode());
                    return;
                }

                Logger.d(TAG, "Got successful test result");
                completeNetworkTest(msg);
            }
        });

        // Handles responses to start requests only. A successful start response leaves the test
        // running until a result arrives, a failure occurs or the socket disconnects.
        msgHandlers.add(new ProtocolMessageHandler<SimpleResponse>(new SimpleResponse()) {
            @Override
            protected void receivedMessage(SimpleResponse msg)
            {
                if (!isTestInProgress()) {
                    Logger.d(TAG, "Not running a test; Ignoring the response");
                    return;
                }

                try {
                    msg.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Got an invalid response; Failing the test");
                    failNetworkTest(ErrorCode.ProtocolError);
                    return;
                }

                if (!msg.hasRequestType()) {
                    Logger.e(TAG, "Got a response to an unknown request; Failing the test");
                    failNetworkTest(ErrorCode.ProtocolError);
                    return;
                }

                // Responses to update requests are logged and dropped, even when they carry an
                // error code, so a rejected update does not end the test.
                if (UpdateNetworkTest.DEF_TYPE.equals(msg.getRequestType())) {
                    String result = msg.hasCode() ? (" Result code: " + msg.getCode() + ";") : "";
                    Logger.d(TAG, "Got a response to an update request;" + result + " Ignoring");
                    return;
                }

                if (!msg.hasRequestId()) {
                    Logger.d(TAG, "Got a response to a start request with no request ID; Ignoring");
                    return;
                }

                // A response whose ID differs from the latest start request is stale and is
                // ignored.
                if (msg.getRequestId().intValue() != startRequestID) {
                    Logger.d(TAG, "Received request ID " + msg.getRequestId()
                            + " does not match expected request ID " + startRequestID + "; Ietting");
                    return;
                }

                // Only a failure code ends the test here. A missing code or Success falls through
                // and changes nothing.
                if (msg.hasCode() && msg.getCode() != ErrorCode.Success) {
                    Logger.e(TAG, "Response denotes failure: " + msg.getCode().toString() + "; Failing the test");
                    failNetworkTest(msg.getCode());
                    return;
                }

                // We got a successful response to a Start request; Else we would fail above
            }
        });
    }
}
