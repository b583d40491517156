package com.galvilio.service.hipri;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskSchedulerAndroid;
import com.galvilio.utilities.logger.Logger;

/**
 * Allows to acquire High Priority network, either by binding to HiPri services
 * or, on API 21+, by requesting a cellular network.
 */
public class HiPriMaintainer {
    private static final String TAG = HiPriMaintainer.class.getCanonicalName();

    private final HiPriServiceConnection serviceConn1;
    private final HiPriServiceConnection serviceConn2;
    private final NetworkRequest networkRequest;
    private final ConnectivityManager.NetworkCallback networkRequestCb;
    private final ConnectivityManager osConMgr;
    private final TaskSchedulerAndroid taskScheduler;

    /**
     * One message instance is sent by both connections on every connect.
     */
    private final Message startMsg = Message.obtain(null, HiPriServiceBase.MSG_START, 0, 0);

    /**
     * Number of held lock references. Going from 0 to 1 starts the maintainer, and dropping back
     * to 0 stops it.
     */
    private int refCount = 0;

    private boolean active = false;
    private ServiceWorker serviceWorker;
    private long scheduledStopTime;

    private ScheduledRunnable hiPriDereffer;

    /**
     * This is the connection to a service that will actually keep the
     * process alive in high priority mode
     * <p>
     * Connection is active if the binder is not null.
     */
    class HiPriServiceConnection implements ServiceConnection {
        private final Context context;
        /**
         * started records what the caller asked for, while binder records whether the system has
         * actually connected.
         */
        private boolean started = false;

        private IBinder binder = null;

        private final String info;
        private final Intent intent;

        public HiPriServiceConnection(Context context, String info, Class targetClass) {
            this.context = context;
            this.info = info;
            this.intent = new Intent(context, targetClass);
        }

        public void start() {
            if (started) {
                return;
            }

            started = true;

            Logger.d(TAG, "Starting HiPriServiceConnection: " + info);

            if (binder == null) {
                Logger.d(TAG, "Binding HiPriServiceConnection: " + info);
                // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives
                // later in onServiceConnected.
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
        }

        public void stop() {
            if (!started) {
                return;
            }

            started = false;

            Logger.d(TAG, "Stopping HiPriServiceConnection: " + info);

            // bindService was called on start, so unbind even if the connection has not arrived yet.
            Logger.d(TAG, "Unbinding HiPriServiceConnection: " + info);

            try {
                context.unbindService(this);
            }
            catch (Exception e) {
                Logger.d(TAG, "Unbinding exception HiPriServiceConnection: " + info);
                e.printStackTrace();
            }

            binder = null;
        }

        /**
         * @return Whether this service is started or not (the actual binding is done in the background)
         */
        public boolean isStarted() {
            return started;
        }

        /**
         * {@link ServiceConnection} interface method implementation
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            Logger.d(TAG, "Connected to service: " + info);

            // MSG_START is sent on every connect, including reconnects, so the service resumes its
            // periodic requests.
            binder = serviceBinder;

            Messenger messenger = new Messenger(binder);

            try {
                messenger.send(startMsg);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * {@link ServiceConnection} interface method implementation
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.d(TAG, "Disconnected from service: " + info);

            binder = null;
        }
    }

    /**
     * Creates a new hi-pri maintainer for given Context.
     *
     * @param context The context used
     */
    public HiPriMaintainer(Context context) {
        serviceConn1 = new HiPriServiceConnection(context, "HiPriService1", HiPriService1.class);
        serviceConn2 = new HiPriServiceConnection(context, "HiPriService2", HiPriService2.class);
        osConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The callback has no overrides. The request is held only to keep a cellular network up,
        // not to observe it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkRequestCb = new ConnectivityManager.NetworkCallback() {
            };

            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
            // Request any cellular network with internet capability
            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            networkRequest = requestBuilder.build();
        }
        else {
            networkRequestCb = null;
            networkRequest = null;
        }

        taskScheduler = new TaskSchedulerAndroid(context);
    }

    /**
     * Stops the maintainer if it is collected while still active.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            stop();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * @return Whether this HiPri Maintainer is active or not. This information is purely informational.
     * It has nothing to do with the network condition. To get network information add
     * a new NetworkRequest.
     */
    public synchronized boolean isActive() { return active; }

    /**
     * Creates a new HiPriLock. This allows to acquire High Priority Network. This lock must be
     * manually acquired (and released later).
     *
     * @return the created HiPriLock Interface object.
     */
    public HiPriLock createHiPriLock() {
        return new HiPriLock(this);
    }

    /**
     * Starts HiPri maintainer.
     */
    private void start() {
        // Not synchronized itself; it is reached only from ref(), which holds the monitor.
        if (active) { return; }
        active = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "Starting HiPriMaintainer in API 21+ mode");
            osConMgr.requestNetwork(networkRequest, networkRequestCb);
        }
        else {
            Logger.d(TAG, "Starting HiPriMaintainer services");
            serviceConn1.start();
            serviceConn2.start();
        }

        // A fresh worker and dereffer are built on each start and discarded on stop, so
        // hiPriDereffer is non-null exactly while active.
        taskScheduler.start();
        serviceWorker = new ServiceWorker(taskScheduler);
        serviceWorker.start();

        hiPriDereffer = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                deref();
            }
        };
    }

    /**
     * Stops HiPri Maintainer.
     */
    private void stop() {
        if (!active) { return; }
        active = false;

        // The pending delayed deref is cancelled before its worker is shut down.
        hiPriDereffer.cancel();
        hiPriDereffer = null;

        serviceWorker.shutdown();
        if (Thread.currentThread() != serviceWorker) {
            try {
                serviceWorker.join();
            }
            catch (InterruptedException ignore) {
            }
        }
        serviceWorker = null;
        taskScheduler.stop();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "Stopping HiPriMaintainer in API 21+ mode");
            try {
                osConMgr.unregisterNetworkCallback(networkRequestCb);
            }
            catch (IllegalArgumentException ignore) {
                // It may happen if the caller releases too fast (before requestNetwork is even executed)
            }
        }
        else {
            Logger.d(TAG, "Stopping HiPriMaintainer services");
            serviceConn1.stop();
            serviceConn2.stop();
        }
    }

    /**
     * Increases the internal reference counter, and activates HiPriMaintainer if needed.
     */
    protected synchronized void ref() {
        // Only the 0 to 1 transition starts the maintainer; later refs just count.
        if (refCount > 0) {
            refCount++;
            return;
        }

        refCount = 1;
        start();
    }

    /**
     * Decreases the internal reference counter, and deactivates HiPriMaintainer when needed.
     */
    protected synchronized void deref() {
        refCount--;
        // Clamped at 0 so an extra deref cannot leave the count negative.
        if (refCount <= 0) {
            refCount = 0;
            stop();
        }
    }

    /**
     * Decreases reference counter after given time.
     * <p>
     * If called with a greater time than a pending release, it will override the previous one.
     * If called with a smaller or equal time, the pending release is kept.
     *
     * @param millis Delay before the reference is released (in milliseconds)
     */
    protected synchronized void derefAfter(long millis) {
        // Absolute wall-clock deadline, compared against scheduledStopTime below.
        long tmpStop = System.currentTimeMillis() + millis;

        // refCount > 0 implies start() has run, so hiPriDereffer is non-null past this check.
        if (refCount <= 0) { return; } // No reference to be released later

        // Example: refCount is 2 with a pending stop at now+5000. derefAfter(3000) drops one
        // reference now and keeps the pending run. derefAfter(8000) also drops one now, then
        // cancels and reschedules for now+8000, and that run drops the other.
        if (hiPriDereffer.isScheduled()) {
            // A dereferer is already pending and will drop one reference itself,
            // so this call's reference is dropped right away.
            refCount--;

            if (tmpStop <= scheduledStopTime) {
                return; // No need to create a new dereferer.
            }
        }

        // Cancelling first keeps at most one delayed deref pending.
        hiPriDereffer.cancel(); // It may already be canceled, but it's ok
        hiPriDereffer.schedule(millis, true);

        scheduledStopTime = tmpStop;
    }
}
