package com.galvilio.mas.sdk.internal;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.network.ConnectivityHelper;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.mas.MasClientStandAloneConfig;
import com.galvilio.utilities.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Native interface to the MasClient runner thread.
 */
public abstract class MasClientThread extends Thread {
    /**
     * Tag for log output, shared by the native-library loader's logger below.
     */
    private static final String TAG = MasClientThread.class.getCanonicalName();

    /**
     * Shared by every instance; ReLinker's load messages are routed to the debug log.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        @Override
        public void log(String message) {
            Logger.d(TAG, message);
        }
    });

    private final MasClientController masController;

    private byte[] serializedConfig = null;

    /**
     * Constructor. Loads pre-requisite modules.
     *
     * @param ctx           Context
     * @param masController Reference to the MAS client controller that provides the network manager
     * @throws UnsatisfiedLinkError If the native libraries could not be loaded
     */
    public MasClientThread(final Context ctx, final MasClientController masController) {
        super("MasClient");

        this.masController = masController;

        // Locking on the class serializes library loading when several instances are constructed
        // at once.
        synchronized (MasClientThread.class) {
            // Libraries load in this fixed order, all before the native run method can be called.
            reLinker.loadLibrary(ctx, "SimpleLog");
            reLinker.loadLibrary(ctx, "PravCore");
            reLinker.loadLibrary(ctx, "NcpWebClient");
            reLinker.loadLibrary(ctx, "MasClientRunner");
            reLinker.loadLibrary(ctx, "MasClientThread");
        }
    }

    /**
     * Serializes the configuration and starts the thread.
     *
     * @param config MasClient Configuration
     * @throws IOException       If serialization fails
     * @throws CodecException    If serialization fails
     * @throws RuntimeException If the thread is already running
     */
    public void start(MasClientStandAloneConfig config) throws IOException, CodecException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        config.serializeData(baos);
        // The config is stored before start() so that run() on the new thread reads it.
        serializedConfig = baos.toByteArray();

        // A second call throws (Thread allows only one start), after the stored config has already
        // been replaced.
        start();
    }

    @Override
    public void run() {
        // Runs on this thread until the native runner returns.
        int ret = run(masController.getNetworkManager(), serializedConfig);

        // Only a non-zero result is reported; runnerFailed runs on this thread.
        if (ret != 0) {
            runnerFailed(ret);
        }
    }

    /**
     * Called when the runner returned a non-zero result.
     *
     * @param err Runner failure error code
     */
    protected abstract void runnerFailed(int err);

    /**
     * Runs the MasClient thread.
     *
     * @param networkHelper The ConnectivityHelper instance, to use for socket and ConnectivityManager calls.
     * @param config        Serialized MasClientStandAloneConfig
     * @return 0 on success, an error code otherwise
     */
    public native int run(final ConnectivityHelper networkHelper, byte[] config);
}
