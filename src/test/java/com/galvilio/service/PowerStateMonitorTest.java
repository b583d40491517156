/*
 * Checks under Robolectric that PowerStateMonitor turns the platform's device-idle broadcast into
 * a listener call with isIdle true, and that overrideIdleMode then reports not idle. The listener
 * only queues the flag, so each poll takes the next reported state in order.
 */
package com.galvilio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskSchedulerAndroid;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerStateMonitorTest {
    @Test
    public void idleBroadcastIsReportedAndAnOverrideLiftsIdleMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceWorker worker = new ServiceWorker(new TaskSchedulerAndroid(context));
        worker.start();
        PowerStateMonitor monitor = new PowerStateMonitor(context, worker);
        LinkedBlockingQueue<Boolean> changes = new LinkedBlockingQueue<>();
        monitor.registerListener((isIdle, ignoringOptimizations) -> changes.add(isIdle));
        monitor.start();

        // The idle flag is set before the broadcast, so the state already reads idle when the
        // receiver runs.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        // Broadcasts are delivered on the main looper, which is drained here; the listener may
        // still run later on the worker, hence the timed poll.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, changes.poll(5, TimeUnit.SECONDS));

        monitor.overrideIdleMode();
        assertEquals(Boolean.FALSE, changes.poll(5, TimeUnit.SECONDS));
        worker.shutdown();
    }
}
