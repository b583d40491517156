/*
 * Derives two flags from the power and interface monitors and calls listeners when either one
 * changes. The first flag, allowed, is false only while idle under DisallowIdleAccess. The second,
 * canAccess, is allowed plus some connected interface. start() records both flags as a baseline
 * and then registers the inner listeners, and every callback that matters leads to checkAccess().
 * checkAccess() compares fresh values with the baseline under the monitor lock. While stopped it
 * returns without updating or notifying. A second start() before stop() is ignored.
 */
package com.galvilio.service;

import com.galvilio.service.types.InterfaceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides whether the device may use the network: not while it is idle (unless idle access is
 * allowed), and only over a connected interface. Listeners hear when that changes.
 */
public class NetworkAccessMonitor
{
    /**
     * With AllowIdleAccess the idle state is ignored, so only interface connectivity decides
     * canAccessNetwork().
     */
    public enum IdleModeBehaviour
    {
        AllowIdleAccess,
        DisallowIdleAccess
    }

    public interface NetworkAccessListener
    {
        void networkAccessChanged();
    }

    private final InterfaceStateMonitor interfaceStateMonitor;
    private final PowerStateMonitor powerStateMonitor;
    /**
     * Listeners can only be added; nothing in this class removes them.
     */
    private final List<NetworkAccessListener> listeners = new ArrayList<>();

    private boolean started = false;
    private IdleModeBehaviour idleModeBehaviour = IdleModeBehaviour.DisallowIdleAccess;
    /**
     * Baseline for checkAccess(); it is set by start() and then updated only when a change is
     * reported.
     */
    private boolean lastAllowed;
    private boolean lastCanAccess;

    public NetworkAccessMonitor(InterfaceStateMonitor interfaceStateMonitor, PowerStateMonitor powerStateMonitor)
    {
        this.interfaceStateMonitor = interfaceStateMonitor;
        this.powerStateMonitor = powerStateMonitor;
    }

    public void registerListener(NetworkAccessListener listener)
    {
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    /**
     * The behaviour is fixed for a run: to change it, call stop() and then start() again.
     */
    public synchronized void start(IdleModeBehaviour behaviour)
    {
        if (started)
        {
            return;
        }

        started = true;
        idleModeBehaviour = behaviour;
        // idleModeBehaviour is assigned first because isNetworkAccessAllowed() reads it. The
        // baseline is taken before registering, so the first callback is compared with the state
        // at start.
        lastAllowed = isNetworkAccessAllowed();
        lastCanAccess = canAccessNetwork();

        powerStateMonitor.registerListener(powerStateListener);
        interfaceStateMonitor.registerListener(interfaceStateListener);
    }

    public synchronized void stop()
    {
        if (!started)
        {
            return;
        }

        // The baseline is left as it is; the next start() recomputes it.
        started = false;

        powerStateMonitor.unregisterListener(powerStateListener);
        interfaceStateMonitor.unregisterListener(interfaceStateListener);
    }

    /**
     * @return false while the device is idle and idle access is not allowed
     */
    public boolean isNetworkAccessAllowed()
    {
        return idleModeBehaviour == IdleModeBehaviour.AllowIdleAccess || !powerStateMonitor.isInIdleMode();
    }

    /**
     * @return true if network access is allowed and some interface is connected
     */
    public boolean canAccessNetwork()
    {
        return isNetworkAccessAllowed() && interfaceStateMonitor.isAnyConnected();
    }

    /**
     * For example, under DisallowIdleAccess with Wi-Fi connected, entering idle turns allowed from
     * true to false and canAccess from true to false. That gives one notification. A second
     * interface going down while Wi-Fi stays up changes neither flag, so no one is called.
     */
    private void checkAccess()
    {
        synchronized (this)
        {
            boolean allowed = isNetworkAccessAllowed();
            boolean canAccess = canAccessNetwork();

            if (!started || (allowed == lastAllowed && canAccess == lastCanAccess))
            {
                return;
            }

            lastAllowed = allowed;
            lastCanAccess = canAccess;
        }

        // Listeners run after the synchronized block ends, so other threads are not blocked on
        // this monitor while listener code runs.
        for (NetworkAccessListener listener : listeners)
        {
            listener.networkAccessChanged();
        }
    }

    /**
     * The event arguments are ignored; checkAccess() reads the current state itself.
     */
    private final PowerStateMonitor.PowerStateListener powerStateListener = new PowerStateMonitor.PowerStateListener()
    {
        @Override
        public void idleModeChanged(boolean isIdleMode, boolean ignoreAnyBatteryOptimization)
        {
            checkAccess();
        }
    };

    /**
     * Only connectivity changes and explicit checkInterfaceState requests trigger a recheck.
     * Default interface, airplane mode and Wi-Fi id changes are ignored.
     */
    private final InterfaceStateMonitor.InterfaceStateListener interfaceStateListener = new InterfaceStateMonitor.InterfaceStateListener()
    {
        @Override
        public void connectivityChanged(InterfaceType type, boolean connected)
        {
            checkAccess();
        }

        @Override
        public void defaultInterfaceChanged(InterfaceType newDefaultIface)
        {
        }

        @Override
        public void airplaneModeChanged(boolean enabled)
        {
        }

        @Override
        public void wifiIdsChanged(String ssid, String bssid)
        {
        }

        @Override
        public void checkInterfaceState()
        {
            checkAccess();
        }
    };
}
