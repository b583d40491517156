/*
 * Removes repeated text messages from the phone's SMS provider in a background job. Rows are read
 * in ascending _ID order and keyed by address, body, date and type; the first row of each key is
 * kept and each later one is deleted by its id.
 */
package com.telvelix.phone.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.telvelix.phone.utils.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Deletes the copies of text messages stored twice (same address, text, time and box), keeping
 * the first. Android lets only the default SMS app delete them.
 */
public class DeleteDuplicateSMSService extends JobIntentService {
    static final int JOB_ID = 1005;
    public static boolean duplicatesRemoved;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DeleteDuplicateSMSService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ContentResolver resolver = getContentResolver();
        Set<String> seen = new HashSet<>();
        int deleted = 0;
        // Sorting by _ID keeps the copy with the lowest id: rows 7 and 12 with equal fields keep 7
        // and delete 12.
        try (Cursor c = resolver.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS,
                Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE}, null, null, Telephony.Sms._ID)) {
            while (c != null && c.moveToNext()) {
                // Fields are joined with newlines; a null address or body shows as "null" in the
                // key.
                String message = c.getString(1) + "\n" + c.getString(2) + "\n" + c.getLong(3) + "\n" + c.getInt(4);
                if (!seen.add(message)) {
                    deleted += resolver.delete(Telephony.Sms.CONTENT_URI, Telephony.Sms._ID + "=?",
                            new String[]{String.valueOf(c.getLong(0))});
                }
            }
            // Set once the query and every delete finish without a SecurityException, also when
            // the provider returns no cursor.
            duplicatesRemoved = true;
        } catch (SecurityException e) {
            Log.w("DeleteDuplicateSMSService", "no access to the text messages", e);
        }
        Log.i("DeleteDuplicateSMSService: " + deleted + " duplicate(s) deleted");
    }
}
