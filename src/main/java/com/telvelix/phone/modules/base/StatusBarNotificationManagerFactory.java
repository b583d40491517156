package com.telvelix.phone.modules.base;

import android.content.Context;

import com.telvelix.phone.FpopApp;

public class StatusBarNotificationManagerFactory {
    /** All the app types share one kind of notifications. */
    public static StatusBarNotificationManager getStatusBarNotificationManager(FpopApp.AppType appType, Context context) {
        return new StatusBarNotificationManager(context);
    }
}
