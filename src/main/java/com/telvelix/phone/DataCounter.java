package com.telvelix.phone;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * Counts the outcomes of the app's back-end requests: each piece of work adds one to the count
 * of its tag ("<Screen>_<Request>_success" or "..._failure"), kept in shared preferences.
 */
public class DataCounter extends JobIntentService {
    static final int JOB_ID = 1001;
    static final String EXTRA_TAG = "tag";
    public static final String STORE = "DataCounter";

    public static void enqueueWork(Context context, Intent work, String tag) {
        enqueueWork(context, DataCounter.class, JOB_ID, work.putExtra(EXTRA_TAG, tag));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String tag = intent.getStringExtra(EXTRA_TAG);
        if (tag != null) {
            synchronized (DataCounter.class) {
                android.content.SharedPreferences counts = getSharedPreferences(STORE, MODE_PRIVATE);
                counts.edit().putInt(tag, counts.getInt(tag, 0) + 1).commit();
            }
        }
    }
}
