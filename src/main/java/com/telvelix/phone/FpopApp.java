package com.telvelix.phone;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The Application of the app. One code base builds several apps; appType tells which one runs
 * (OTT is com.telvelix.ott, MESSAGING is com.telvelix.phone).
 */
public class FpopApp extends Application {

    public enum AppType {
        OTT, MESSAGING, UNREAL, VTELL;

        /** True for the type of the app that runs. */
        public boolean isMyType() {
            return this == appType;
        }
    }

    public static AppType appType = AppType.OTT;

    public static FirebaseAnalytics mFirebaseAnalytics;

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
