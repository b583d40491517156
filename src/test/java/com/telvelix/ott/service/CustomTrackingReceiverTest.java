/*
 * Sends the store's install-referrer broadcast to the app's own package and checks the value that
 * the receiver saves in DataStore's longer-lived store. The expected string is the URL-decoded
 * referrer without the utm_term parameter and with a ga_filter parameter appended.
 */
package com.telvelix.ott.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telvelix.phone.utils.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTrackingReceiverTest {

    @Test
    public void installReferrerIsStoredWhereTheScreensReadIt() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_term%3D"));
        // Draining the main looper delivers the broadcast before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=google&utm_medium=cpc&ga_filter=mobileOTT",
                DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));
    }
}
