package com.galvilio.service.hipri;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.galvilio.utilities.logger.Logger;

/**
 * This base class implements a simple service. By binding to this service
 * the hi-pri mode will be enabled (if it was not enabled yet by the
 * calling service/activity).
 * <p>
 * In order to keep it enabled, ConnectivityManager.startUsingNetworkFeature must be
 * called periodically. This is done by posting a delayed runnable to the service's handler.
 * <p>
 * Once the binding is dropped (the other service killed or disconnected from this service)
 * or the service is destroyed, the hi-pri mode is disabled and all auto-requests are canceled.
 */
public abstract class HiPriServiceBase extends Service {
    /**
     * Message that should be sent to this service to enable auto-requesting for
     * hi-pri mode
     */
    public static final int MSG_START = 1;

    /**
     * Interval in milliseconds between repeated startUsingNetworkFeature calls.
     */
    protected static final int hiPriRequestDelay = 55 * 1000; // milliseconds

    private static final String HIPRI_REQUEST_IDENTIFIER = "enableHIPRI";

    private ConnectivityManager osConMgr;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * service.
     */
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    onServiceStart();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Clients reach the service only through this Messenger, whose binder onBind returns.
     */
    private final Messenger messenger = new Messenger(handler);
    protected Runnable hiPriRunnable = new Runnable() {
        @Override
        public void run() {
            int ret = osConMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, HIPRI_REQUEST_IDENTIFIER);

            // Codes 0 and 1 are accepted silently. Any other code is only logged, and the request
            // is still repeated.
            if (ret != 0 && ret != 1) {
                Logger.w(getClass().getName(), "Warning, request for HiPri got return code " + ret);
            }

            // Repeat the request after hiPriRequestDelay
            handler.postDelayed(hiPriRunnable, hiPriRequestDelay);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        osConMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Called once all clients have unbound. shutdown may run again in onDestroy.
        shutdown();

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        shutdown();

        super.onDestroy();
    }

    /**
     * Shuts down this HiPriMode
     */
    private void shutdown() {
        // Callbacks are removed first so no pending run requests the feature again after it is
        // stopped.
        handler.removeCallbacks(hiPriRunnable);

        osConMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, HIPRI_REQUEST_IDENTIFIER);
    }

    /**
     * This method actually starts the auto-requester
     * <p>
     * This gets called when this Service receives a MSG_START message (through its Messenger)
     */
    protected abstract void onServiceStart();
}
