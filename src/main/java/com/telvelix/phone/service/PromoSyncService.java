package com.telvelix.phone.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

import java.util.Map;

import retrofit2.Response;

/**
 * Fetches the back end's promotional offers into DataStore (PROMO_OFFER_<kind>), then tells the
 * waiting screens (the splash screen and the home screen) that the promo data is there. They are
 * told after a failed sync as well, so they do not wait for ever.
 */
public class PromoSyncService extends JobIntentService {
    static final int JOB_ID = 1004;
    public static final String ACTION_OTT_PROMO_DATA_AVAILABLE = "telvelix.ott.PROMO_DATA_AVAILABLE";
    public static final String ACTION_PROMO_DATA_AVAILABLE = "telvelix.PROMO_DATA_AVAILABLE";
    private static final DataStore.Key[] KEYS = {DataStore.Key.PROMO_OFFER_DEFAULT,
            DataStore.Key.PROMO_OFFER_INTERNATIONAL_PHONE_PLAN, DataStore.Key.PROMO_OFFER_VOICEMAIL};

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PromoSyncService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            Response<Map<String, PromoOffer>> response = TelveLixApiService.instance.getService().getPromoOffers().execute();
            if (response.isSuccessful()) {
                for (DataStore.Key key : KEYS) {
                    DataStore.put(key, response.body().get(key.name().substring("PROMO_OFFER_".length())));
                }
            } else {
                Log.w("PromoSyncService: offers refused, HTTP " + response.code());
            }
        } catch (Exception e) {
            Log.e("PromoSyncService: no offers", e);
        }
        sendBroadcast(new Intent(ACTION_OTT_PROMO_DATA_AVAILABLE).setPackage(getPackageName()));
        sendBroadcast(new Intent(ACTION_PROMO_DATA_AVAILABLE).setPackage(getPackageName()));
    }
}
