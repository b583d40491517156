package com.telvelix.phone.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.telvelix.phone.utils.Log;

/**
 * Syncs the user's messages with the cloud, once per run of the app. The back end keeps no
 * messages (its API has no message calls), so a sync only marks the run as started.
 */
public class MessagingCloudSyncService extends JobIntentService {
    static final int JOB_ID = 1006;
    public static boolean started;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MessagingCloudSyncService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        started = true;
        Log.i("MessagingCloudSyncService: the back end keeps no messages to sync");
    }
}
