/*
 * Sends three Firebase Analytics events: button clicks, offers shown and screen views. The
 * button-click overloads build or extend a Bundle and all end in reportButtonClick(Context,
 * Bundle), which logs the event.
 */
package com.telvelix.phone.utils.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics events, sent to Firebase Analytics.
 */
public class FirebaseTracking {
    private static final String BUTTON_CLICK = "button_click";
    private static final String PRESENT_OFFER = "present_offer";
    private static final String SCREEN_VIEW = "screen_view";

    public static void reportButtonClick(Context context, String button) {
        reportButtonClick(context, button, new Bundle());
    }

    /**
     * The caller's Bundle is changed: "button" is added to it, replacing any earlier value under
     * that key.
     */
    public static void reportButtonClick(Context context, String button, Bundle params) {
        params.putString("button", button);
        reportButtonClick(context, params);
    }

    public static void reportButtonClick(Context context, String button, Activity activity, String screen) {
        Bundle params = new Bundle();
        // Records the activity's simple class name, for example "PremiumCallActivity", next to the
        // screen name given.
        params.putString("activity", activity.getClass().getSimpleName());
        params.putString("screen", screen);
        reportButtonClick(context, button, params);
    }

    public static void reportButtonClick(Context context, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(BUTTON_CLICK, params);
    }

    public static void reportPresentOffer(Context context, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(PRESENT_OFFER, params);
    }

    public static void reportScreenView(Context context, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(SCREEN_VIEW, params);
    }
}
