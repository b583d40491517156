/*
 * Wi-Fi RSSI arrives through a broadcast receiver for RSSI_CHANGED_ACTION, and mobile strength
 * through a PhoneStateListener that converts it to ASU. Both callbacks only capture the value and
 * queue a Runnable on the ServiceWorker. So the overridable wifiRssiChanged and
 * mobileSignalStrengthChanged run there, not on the broadcast or telephony callback thread. The
 * started flag pairs each start() with at most one stop(), so the receiver and listener are
 * registered and removed together.
 */
package com.galvilio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.galvilio.utilities.ServiceWorker;

/**
 * Reports Wi-Fi RSSI and mobile signal strength changes on the service worker. Subclasses override
 * the callbacks they need.
 */
public class SignalMonitor
{
    /**
     * Returned by getWifiRssi() without connection info, and passed on when a broadcast lacks the
     * RSSI extra.
     */
    private static final int INVALID_RSSI = -127;

    private final Context context;
    private final ServiceWorker serviceWorker;
    private final WifiManager osWifiMgr;
    private final TelephonyManager osTelMgr;

    /**
     * Created on the first start() and reused afterwards, so stop() and the next listen() act on
     * the same object.
     */
    private PhoneStateListener phoneListener = null;
    private boolean started = false;

    public SignalMonitor(Context context, ServiceWorker serviceWorker)
    {
        this.context = context;
        this.serviceWorker = serviceWorker;
        this.osWifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.osTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * @param wifiRssi The new Wi-Fi RSSI (dBm)
     */
    public void wifiRssiChanged(int wifiRssi)
    {
    }

    /**
     * @param gsmSignalStrength The new mobile signal strength as ASU (0-31, 99 if unknown)
     */
    public void mobileSignalStrengthChanged(int gsmSignalStrength)
    {
    }

    /**
     * @return The RSSI of the current Wi-Fi connection (dBm)
     */
    public int getWifiRssi()
    {
        // getConnectionInfo() can return null, which gives INVALID_RSSI.
        WifiInfo info = osWifiMgr.getConnectionInfo();
        return (info != null) ? info.getRssi() : INVALID_RSSI;
    }

    public synchronized void start()
    {
        if (started)
        {
            return;
        }

        started = true;

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // stop() unregisters only after a matching start().
        context.registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));

        if (phoneListener == null)
        {
            phoneListener = new PhoneStateListener()
            {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength)
                {
                    // The ASU level is computed on the telephony callback thread and captured as a
                    // final value for the queued task.
                    final int asu = new SignalStrengthApi(signalStrength).getAsuLevel();

                    serviceWorker.queue(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mobileSignalStrengthChanged(asu);
                        }
                    });
                }
            };
        }

        osTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public synchronized void stop()
    {
        if (!started)
        {
            return;
        }

        started = false;

        context.unregisterReceiver(rssiReceiver);
        // LISTEN_NONE stops all callbacks to this listener, but the object is kept for the next
        // start().
        osTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    private final BroadcastReceiver rssiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without the extra still leads to a wifiRssiChanged(INVALID_RSSI) call.
            final int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, INVALID_RSSI);

            serviceWorker.queue(new Runnable()
            {
                @Override
                public void run()
                {
                    wifiRssiChanged(rssi);
                }
            });
        }
    };
}
