package com.telvelix.phone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the SIP stack running; a call asked for while it was starting is placed once it runs.
 */
public class LinphoneService extends Service {
    private static LinphoneService instance;

    public static boolean isReady() {
        return instance != null && LinphoneManager.isInstantiated();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The manager may have been destroyed while the service kept running (iteration disabled).
        LinphoneManager.createAndStart();
        ServiceConnectionManager.placePendingCall();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
