// Stand-in for Crashlytics (Fabric kit): nothing is reported; what it is given is logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception", throwable);
    }

    public static void setUserIdentifier(String id) {
        Log.i(TAG, "user " + id);
    }
}
