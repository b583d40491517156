/*
 * Counts started activities across every registered Application with one shared callback object,
 * and turns the transitions from 0 to 1 and from 1 to 0 into ApplicationSession events for
 * AnalyticsUploader. Registration and running are separate: callbacks are installed on
 * registration, while start and stop only decide whether events are written. All state is guarded
 * by the monitor instance's lock, which the callbacks also take.
 */
package com.galvilio.mas.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galvilio.mas.sdk.internal.analytics.AnalyticsUploader;
import com.galvilio.utilities.logger.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Records the sessions of the registered applications for analytics: a session starts when the
 * first of their activities starts and ends when the last one stops, while the monitor runs.
 */
public class MasServiceApplicationMonitor {
    private static final String TAG = MasServiceApplicationMonitor.class.getName();

    /** An application session event, as kept by the AnalyticsUploader. */
    public static class ApplicationSession {
        public String packageName;
        public boolean started;
    }

    private final Set<Application> applications = new HashSet<>();
    private boolean running = false;
    /**
     * Shared by all registered applications, so one session spans activities of any of them;
     * counting goes on while stopped, so after start the count is still accurate.
     */
    private int startedActivities = 0;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (MasServiceApplicationMonitor.this) {
                // Post-increment: only the start that takes the count from 0 to 1 opens a session;
                // a second activity starting, 1 to 2, emits nothing.
                if (startedActivities++ == 0) {
                    sessionChanged(activity, true);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (MasServiceApplicationMonitor.this) {
                // The guard keeps the count at zero when a stop comes without a matching start,
                // e.g. for an activity started before registration.
                if (startedActivities > 0 && --startedActivities == 0) {
                    sessionChanged(activity, false);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    };

    public synchronized void registerApplication(Application application) {
        // Set.add returns false for a duplicate, so an application gets the callbacks at most once
        // and its activities are not counted twice.
        if (application != null && applications.add(application)) {
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    public synchronized void deregisterApplication(Application application) {
        if (application != null && applications.remove(application)) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
    }

    /**
     * No event is written for a session already in progress at this point; only the next
     * transition is recorded.
     */
    public synchronized void start(Context context) {
        running = true;
    }

    public synchronized void stop(Context context) {
        running = false;
    }

    private void sessionChanged(Context context, boolean started) {
        if (!running) {
            return;
        }
        // The package name comes from the activity whose start or stop crossed the boundary.
        ApplicationSession event = new ApplicationSession();
        event.packageName = context.getPackageName();
        event.started = started;
        // Write failures are logged and swallowed so they do not propagate into the lifecycle
        // callback.
        try {
            AnalyticsUploader.analyticsWriteEvent(event);
        } catch (Exception e) {
            Logger.e(TAG, "Can't record an application session: " + e);
        }
    }
}
