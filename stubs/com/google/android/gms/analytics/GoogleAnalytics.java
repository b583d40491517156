// Stand-in for Google Analytics (play-services-analytics): nothing is sent; calls are logged.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Google Analytics uploads queued hits here; this stub has no queue and only logs.
     */
    public void dispatchLocalHits() {
        Log.i(TAG, "dispatch local hits");
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "activity start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "activity stop " + activity.getClass().getName());
    }
}
