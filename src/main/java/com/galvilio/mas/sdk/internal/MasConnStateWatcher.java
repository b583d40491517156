package com.galvilio.mas.sdk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class MasConnStateWatcher {
    private static final String TAG = MasConnStateWatcher.class.getCanonicalName();
    /**
     * In seconds; multiplied by 1000 for Object.wait, so 5 gives 5000 ms.
     */
    private static final int MAS_SERVICE_TIMEOUT = 5;

    private final Context context;
    private IMasService masService;
    /**
     * Guards masService; every state change calls notifyAll on it to wake waiters.
     */
    private Object masLock = new Object();

    private ServiceConnection masServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.d(TAG, "MasService connected");
            synchronized (masLock) {
                masService = IMasService.Stub.asInterface(service);
                try {
                    // If callback registration fails, masService is cleared and no notify is sent,
                    // so a waiter only continues when its timed wait ends.
                    masService.registerCallback(masServiceCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    masService = null;
                    return;
                }

                // Wakes a caller blocked in internalWait for the service to connect.
                masLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.d(TAG, "MasService disconnected");
            synchronized (masLock) {
                masService = null;
                // Wakes waiters so they re-check masService.
                masLock.notifyAll();
            }
        }
    };

    private IMasServiceCallback masServiceCallback = new IMasServiceCallback.Stub() {
        @Override
        public void masServiceStateUpdated(MasServiceState newState) {
        }

        @Override
        public void masConnectivityStateUpdated(MasServiceConnectivityState newState) {
            Logger.d(TAG, "MasServiceConnectivityState changed to: " + newState);

            synchronized (masLock) {
                // Every connectivity change wakes all waiters, which then re-read the state
                // themselves.
                masLock.notifyAll();
            }
        }
    };

    public MasConnStateWatcher(Context context) {
        this.context = context;
    }

    /**
     * Waits until the MAS connection changes to one of the desired states listed in "desiredStates",
     * or until an unrecoverable error happens.
     * If the MAS connection is not up at the time the function is called,
     * then this function waits to connect to MasService first.
     *
     * If an unrecoverable error happens (e.g. the MasService connection fails),
     * this function will throw an IOException.
     *
     * @param desiredStates The connectivity states to wait for
     * @throws IOException If waiting was interrupted or the MasService connection failed
     */
    public void waitIOE(List<MasServiceConnectivityState> desiredStates) throws IOException {
        try {
            wait(desiredStates);
        } catch (InterruptedException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Waits until the MAS connection changes to one of the desired states listed in "desiredStates",
     * or until an unrecoverable error happens.
     * If the MAS connection is not up at the time the function is called,
     * then this function waits to connect to MasService first.
     *
     * If an unrecoverable error happens (e.g. the MasService connection fails),
     * this function will throw an InterruptedException.
     *
     * @param desiredStates The connectivity states to wait for
     * @throws InterruptedException If waiting was interrupted or the MasService connection failed
     */
    public void wait(List<MasServiceConnectivityState> desiredStates) throws InterruptedException {
        Intent intent = new Intent();
        intent.setClass(context, MasService.class);
        // Flags 0 omits BIND_AUTO_CREATE, so this bind does not create the service;
        // onServiceConnected fires only when the service exists.
        context.bindService(intent, masServiceConnection, 0);

        try {
            internalWait(desiredStates);
        } catch (InterruptedException e) {
            // Rethrown unchanged; the catch exists so unbindService still runs in finally.
            throw e;
        } finally {
            // Releases the binding however internalWait ends, so each call binds and unbinds
            // exactly once.
            synchronized (masLock) {
                masService = null;
            }
            context.unbindService(masServiceConnection);
        }
    }

    private void internalWait(List<MasServiceConnectivityState> desiredStates) throws InterruptedException {
        synchronized (masLock) {
            // Waits at most once for the connection; a notify or the timeout ends it early.
            if (masService == null) {
                try {
                    masLock.wait(MAS_SERVICE_TIMEOUT * 1000);
                } catch (InterruptedException e) {
                    Logger.d(TAG, "Stop waiting for MasService, interrupted");
                    throw new InterruptedException("Interrupted waiting for MasService connection");
                }
            }
        }

        while (true) {
            // The state is re-read on every wake-up, so spurious wake-ups and irrelevant changes
            // just loop again.
            synchronized (masLock) {
                if (masService == null) {
                    Logger.d(TAG, "Not waiting for MAS, no MasService connection");
                    break;
                }

                try {
                    MasServiceConnectivityState state = masService.getMasServiceConnectivityState();

                    for (MasServiceConnectivityState desiredState : desiredStates) {
                        // Matches the first desired state equal to the current one; an empty list
                        // never matches.
                        if (state.equals(desiredState)) {
                            Logger.d(TAG, "Done waiting for MAS, connection state: " + desiredState.toString());
                            return;
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new InterruptedException("Connection to MasService failed");
                }

                try {
                    // Untimed: only a notify from the service connection or callback, or an
                    // interrupt, ends this wait.
                    masLock.wait();
                } catch (InterruptedException e) {
                    Logger.d(TAG, "Done waiting for MAS, interrupted");
                    throw new InterruptedException("Interrupted waiting for desired MAS connection state");
                }
            }
        }
    }
}
