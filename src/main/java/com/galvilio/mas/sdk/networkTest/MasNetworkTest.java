package com.galvilio.mas.sdk.networkTest;

import android.content.Context;

import com.galvilio.mas.sdk.internal.MasNetworkTestCore;

/**
 * An instance of MasNetworkTest class
 * runs network tests and handles incoming test
 * results from the SDK, as well as failed tests.
 */
public abstract class MasNetworkTest
{
    /**
     * Reasons a network test can fail.
     */
    public enum Error {
        /** No network connection exists. */
        NoNetworkConnection,
        /** Communication with the service failed. */
        ServiceCommunicationError,
        /** An internal error occurred. */
        InternalError
    }

    /**
     * Each MasNetworkTest owns exactly one core, created in the constructor, and every public
     * method delegates to it.
     */
    private MasNetworkTestCore masNetworkTestCore;

    /**
     * Constructor used by SDK clients.
     *
     * @param context The Android context used by the SDK.
     */
    public MasNetworkTest(Context context) {
        // The anonymous core subclass passes the core's callbacks on to this object's abstract
        // handlers.
        masNetworkTestCore = new MasNetworkTestCore(context){
            @Override
            public void networkTestComplete(TestResult result) {
                // The MasNetworkTest.this qualifier is required. Without it, the call would
                // resolve to the anonymous class's own method and recurse endlessly.
                MasNetworkTest.this.networkTestComplete(result);
            }

            @Override
            public void networkTestFailed(MasNetworkTest.Error errorReason) {
                MasNetworkTest.this.networkTestFailed(errorReason);
            }
        };
    }

    /**
     * Start a network test with a specified duration and purpose.
     *
     * @param testType The test's purpose and initial parameters.
     * @param testDuration The test's duration in seconds.
     * @return true if started successfully.
     */
    public boolean startNetworkTest(TestType testType, int testDuration) {
        // Passes no criteria to the core, so nothing is set for early return.
        return masNetworkTestCore.startNetworkTest(testType, testDuration, null);
    }

    /**
     * Start a network test with a specified duration, purpose and
     * early return criteria.
     *
     * @param testType The test's purpose and initial parameters.
     * @param testDuration The test's duration in seconds.
     * @param earlyReturnTest Early return test criteria to be
     *                        matched to return with test results.
     * @return true if started successfully.
     */
    public boolean startNetworkTest(TestType testType, int testDuration,
                                    EarlyReturnCriteria earlyReturnTest) {
        // earlyReturnTest must not be null, because reading its field throws NullPointerException.
        // Use the two-argument overload instead.
        return masNetworkTestCore.startNetworkTest(testType, testDuration, earlyReturnTest.criteria);
    }

    /**
     * Modifies the conditions for an existing test with a different duration
     * and new early return criteria.
     *
     * @param testDuration new duration of the test
     *                           represented in seconds.
     * @param earlyReturnTest Early return test criteria to be
     *                        matched to return with test results.
     * @return true if updated successfully.
     */
    public boolean updateNetworkTest(int testDuration,
                                     EarlyReturnCriteria earlyReturnTest) {
        // As with startNetworkTest, a null earlyReturnTest throws NullPointerException here rather
        // than clearing the criteria.
        return masNetworkTestCore.updateNetworkTest(testDuration, earlyReturnTest.criteria);
    }

    /**
     * Modifies the condition for an existing test with a different duration.
     *
     * @param testDuration new duration of the test
     *                           represented in seconds.
     * @return true if updated successfully.
     */
    public boolean updateNetworkTest(int testDuration) {
        // Passes null criteria to the core. The one-argument form is the only way to update
        // without supplying criteria.
        return masNetworkTestCore.updateNetworkTest(testDuration, null);
    }

    /**
     * Stops the network test currently in progress.
     */
    public void stopNetworkTest() {
        masNetworkTestCore.stopNetworkTest();
    }

    /**
     * Returns the status of the test.
     *
     * @return true when test is in progress, false otherwise.
     */
    public boolean isTestInProgress() {
        return masNetworkTestCore.isTestInProgress();
    }

    /**
     * Upon successful retrieval of all test results,
     * the client can handle the test results.
     *
     * Subclass of MasNetworkTest should override this
     * method to handle TestResults.
     *
     * @param testResult contains the detailed results
     *                   from the test.
     */
    protected abstract void networkTestComplete(TestResult testResult);

    /**
     * Upon test failure, errorReason informs the
     * client of the reason of the failure.
     *
     * @param errorReason stores potential error conditions
     *                    listed in the Error enum.
     */
    protected abstract void networkTestFailed(Error errorReason);
}
