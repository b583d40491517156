/*
 * Tracks whether the device is in deep or light idle mode and tells registered listeners when that
 * combined state flips. start registers a receiver for both idle broadcasts (Android M and later)
 * and then computes the first state. Each broadcast is handed to the service worker, where
 * updateIdleModeState recomputes the state and notifies listeners only when it differs from the
 * cached idleMode. overrideIdleMode makes isInIdleMode report false while the IdleOverride is
 * enabled. Listener callbacks run outside the monitor lock and carry the app's
 * battery-optimization exemption flag.
 */
package com.galvilio.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PowerStateMonitor
{
    private static final String TAG = PowerStateMonitor.class.getName();

    /**
     * Passed to IdleOverride.enableOverride each time overrideIdleMode is called.
     */
    private static final int IDLE_OVERRIDE_DISABLE_DELAY = 8000;

    /**
     * Light idle action, matched by its literal action string and registered with the deep idle
     * action in start.
     */
    private static final String ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED = "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED";

    public interface PowerStateListener
    {
        /**
         * ignoreAnyBatteryOptimization is the result of isIgnoringBatteryOptimizations for this
         * app's package at the time of the change.
         */
        void idleModeChanged(boolean isIdleMode, boolean ignoreAnyBatteryOptimization);
    }

    /**
     * Android Power Manager
     */
    private PowerManager osPowerMgr;

    private final Context context;
    private final ServiceWorker serviceWorker;

    private boolean started = false;
    /**
     * Last state reported to listeners. It starts false, so if the device is not idle at start no
     * callback fires.
     */
    private boolean idleMode = false;
    private IdleOverride idleOverride = new IdleOverride();

    private List<PowerStateListener> listeners = new ArrayList<>();

    /**
     * The PowerManager is fetched on first use and then reused by every query.
     */
    private PowerManager getPowerMgr()
    {
        if (osPowerMgr == null)
        {
            osPowerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        }

        return osPowerMgr;
    }

    public PowerStateMonitor(Context context, ServiceWorker serviceWorker)
    {
        this.context = context;
        this.serviceWorker = serviceWorker;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void start()
    {
        synchronized (this)
        {
            if (started)
            {
                Logger.d(TAG, "Tried to start PowerStateMonitor when it was already started");
                return;
            }

            started = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                IntentFilter intentFilter = new IntentFilter();

                intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                intentFilter.addAction(ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED);

                context.registerReceiver(idleModeIntentListener, intentFilter);
            }
        }

        // Called outside the lock because updateIdleModeState takes the lock itself and calls
        // listeners after releasing it. Before M both idle queries return false, which matches the
        // initial idleMode, so nothing is reported.
        updateIdleModeState();
    }

    /**
     * Stops this class. It's a complete shutdown. To start it again call start() method.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public synchronized void stop()
    {
        if (!started)
        {
            Logger.d(TAG, "Tried to stop PowerStateMonitor when it was already stopped");
            return;
        }

        started = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            context.unregisterReceiver(idleModeIntentListener);
        }
    }

    public void overrideIdleMode()
    {
        synchronized (this)
        {
            if (!started)
            {
                Logger.d(TAG, "Can't override idle mode; Not started");
                return;
            }

            Logger.d(TAG, "Overriding idle mode");
            // Once enabled, isInIdleMode returns false, so the update below reports a change if
            // the device was idle.
            idleOverride.enableOverride(IDLE_OVERRIDE_DISABLE_DELAY);
        }

        updateIdleModeState();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isInDeepIdleMode()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return false;
        }

        return getPowerMgr().isDeviceIdleMode();
    }

    @TargetApi(Build.VERSION_CODES.N)
    public boolean isInLightIdleMode()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            return false;
        }

        // Queries isLightDeviceIdleMode() of the power manager's internal service through reflection.

        boolean isLightIdleState = false;

        // Any failure, such as a missing field or method or an access error, is caught and logged,
        // and the method then returns false.
        try
        {
            Field serviceField = getPowerMgr().getClass().getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object iPowerManager = serviceField.get(getPowerMgr());
            Method isLightDeviceIdleMode = iPowerManager.getClass().getDeclaredMethod("isLightDeviceIdleMode");
            isLightDeviceIdleMode.setAccessible(true);

            isLightIdleState = (Boolean)isLightDeviceIdleMode.invoke(iPowerManager);
        }

        catch (Exception e)
        {
            Logger.e(TAG, "Unable to determine light idle mode state: " + e.toString());
        }

        return isLightIdleState;
    }

    public boolean isInIdleMode()
    {
        // The override wins over both idle checks: with the override enabled and the device in
        // deep idle, this returns false.
        return !idleOverride.isOverrideEnabled() && (isInDeepIdleMode() || isInLightIdleMode());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isIgnoringBatteryOptimizations()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return false;
        }

        return getPowerMgr().isIgnoringBatteryOptimizations(context.getPackageName());
    }

    private void updateIdleModeState()
    {
        boolean newIdleModeVal;

        // The compare-and-set is done under the lock, so two concurrent updates cannot both report
        // the same transition. For example, if idleMode is false and the device turns idle, only
        // the first caller sees a difference.
        synchronized (this)
        {
            newIdleModeVal = isInIdleMode();

            if (idleMode == newIdleModeVal)
            {
                return;
            }

            idleMode = newIdleModeVal;
        }

        // Read after the lock is released and just before notifying, so listeners get the
        // exemption state current at the time of the change.
        boolean ignoreAnyBatteryOptimization = isIgnoringBatteryOptimizations();

        Logger.d(TAG, "Idle mode has changed to: " + newIdleModeVal +
            "; ignoring battery optimizations: " + ignoreAnyBatteryOptimization);

        idleModeChanged(newIdleModeVal, ignoreAnyBatteryOptimization);
    }

    protected final void idleModeChanged(boolean isIdleMode, boolean ignoreAnyBatteryOptimization)
    {
        for (PowerStateListener listener : listeners)
        {
            listener.idleModeChanged(isIdleMode, ignoreAnyBatteryOptimization);
        }
    }

    public void registerListener(PowerStateListener cb)
    {
        if (cb == null)
        {
            Logger.w(TAG, "Tried to register null listener; Ignoring");
        }
        else
        {
            listeners.add(cb);
        }
    }

    public void unregisterListener(PowerStateListener cb)
    {
        listeners.remove(cb);
    }

    private final BroadcastReceiver idleModeIntentListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            if (intent == null)
            {
                return;
            }

            // The receiver only queues the work, so the idle queries, including the reflective
            // one, run on the service worker rather than in onReceive.
            serviceWorker.queueImportant(new Runnable()
            {
                @Override
                public void run()
                {
                    // An intent carries one action, so at most one of these two branches runs per
                    // broadcast.
                    if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction()))
                    {
                        Logger.d(TAG, "Got deep idle mode change intent");

                        updateIdleModeState();
                    }

                    if (ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction()))
                    {
                        Logger.d(TAG, "Got light idle mode change intent");

                        updateIdleModeState();
                    }
                }
            });
        }
    };
}
