/*
 * Handles the install referrer broadcast by rebuilding its key/value pairs into a query string,
 * saving it under REFERRER_STRING and then passing the same intent on to the analytics campaign
 * receiver. It first parses pairs encoded with "%26" and "%3D". Only if that yields nothing does
 * it parse the raw referrer with plain "&" and "=". Either way "ga_filter=mobileOTT" is appended
 * before saving.
 */
package com.telvelix.ott.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.StringTokenizer;

public class CustomTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("onReceive()");

        String referrer = null;
        if (intent.getExtras() != null) {
            referrer = intent.getExtras().getString("referrer");
        }

        Log.i("-----------------------------------");
        Log.i("---referrer is: " + referrer);
        Log.i("-----------------------------------");

        // Without a referrer nothing is saved and the campaign receiver is not called.
        if (referrer == null)
            return;

        StringBuilder sb = new StringBuilder();
        // StringTokenizer splits on single characters, so the encoded "%26" separator is turned into "&" first
        StringTokenizer st = new StringTokenizer(referrer.replace("%26", "&"), "&");

        Log.i("++++++++ HTML tags ++++++++");
        while (st.hasMoreTokens()) {
            String keyValueToken = st.nextToken();

            // The encoded equals sign is three characters long, hence the +3 below. Example:
            // "utm_source%3Dads" gives key "utm_source" and value "ads". Tokens without "%3D" are
            // skipped.
            int equalitySignIndex = keyValueToken.indexOf("%3D");
            if (equalitySignIndex > -1) {
                String keyToken = keyValueToken.substring(0, equalitySignIndex);

                String valueToken = keyValueToken.substring(equalitySignIndex + 3);

                // Pairs with an empty value are dropped, so "a%3D" adds nothing.
                if (valueToken.length() > 0) {
                    Log.i("+ " + keyToken + "=" + valueToken);
                    if (sb.length() == 0) {
                        sb = new StringBuilder(keyToken + "=" + valueToken);
                    } else {
                        sb.append("&" + keyToken + "=" + valueToken);
                    }
                }
            }
        }
        Log.i("++++++++++++++++++++");

        // Second pass for plain referrers such as "utm_source=ads&utm_medium=cpc", whose tokens
        // hold no "%3D" and so matched nothing above.
        if (sb.length() == 0) {
            st = new StringTokenizer(referrer, "&");
            Log.i("******** String tags **********");
            while (st.hasMoreTokens()) {
                String keyValueToken = st.nextToken();

                int equalitySignIndex = keyValueToken.indexOf("=");
                if (equalitySignIndex > -1) {
                    String keyToken = keyValueToken.substring(0, equalitySignIndex);

                    String valueToken = keyValueToken.substring(equalitySignIndex + 1);
                    if (valueToken.length() > 0) {
                        Log.i("+ " + keyToken + "=" + valueToken);
                        if (sb.length() == 0) {
                            sb = new StringBuilder(keyToken + "=" + valueToken);
                        } else {
                            sb.append("&" + keyToken + "=" + valueToken);
                        }
                    }
                }
            }
            Log.i("*************************");
        }

        Log.i("Campaign referrer is: " + referrer);
        Log.i("- Adding " + "ga_filter=mobileOTT" + " parameter to referrer");
        // If both passes found no pairs, sb is still empty and the saved string is just
        // "&ga_filter=mobileOTT".
        sb.append("&" + "ga_filter=mobileOTT");

        Log.i("Campaign referrer is: " + sb);
        // EmailConfirmationActivity reads this key back as the campaign data it sends when
        // finalizing the account.
        DataStore.put(DataStore.Key.REFERRER_STRING, sb.toString(), true);

        // The original intent is forwarded, not the rebuilt string.
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);
    }
}
