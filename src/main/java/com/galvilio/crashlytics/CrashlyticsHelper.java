/*
 * Starts crash reporting through Fabric with the Crashlytics kit, then logs one line giving the
 * build's type, revision, time and host as the caller passes them.
 */
package com.galvilio.crashlytics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.galvilio.utilities.logger.Logger;

import io.fabric.sdk.android.Fabric;

/**
 * Starts Crashlytics crash reporting for the SDK, tagged with its build data.
 */
public class CrashlyticsHelper {
    private static final String TAG = CrashlyticsHelper.class.getName();

    public static void init(Context context, boolean isRelease, String buildRevision, String buildTime,
                            String buildHost) {
        Fabric.with(context, new Crashlytics());
        // isRelease only picks the word shown in this log line; it does not change how Crashlytics
        // is set up.
        Logger.i(TAG, "Crashlytics started; " + (isRelease ? "release" : "debug") + " build " + buildRevision
                + " of " + buildTime + " on " + buildHost);
    }
}
