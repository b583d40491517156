/*
 * A JobIntentService reads the stored access token and the GUID kept in the longer-saved
 * DataStore, then requests getPhoneAccountInfoV2. On an HTTP success it stores the body under
 * ACCOUNT_INFO. A refused response or any exception is only logged, which leaves the earlier
 * stored value in place.
 */
package com.telvelix.phone;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

import retrofit2.Response;

/**
 * After a call, fetches the account's info (its plan and balance) again into DataStore ACCOUNT_INFO.
 */
public class PlanBalanceUpdater extends JobIntentService {
    static final int JOB_ID = 1002;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PlanBalanceUpdater.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String token = new SharedPreferencesAuthTokenStorage(this).getAccessToken();
        String guid = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);
        try {
            // execute runs the request synchronously, which is acceptable here because
            // JobIntentService calls onHandleWork on a background worker thread.
            Response<AccountInfo> response = TelveLixApiService.instance.getService()
                    .getPhoneAccountInfoV2(true, 0, token, guid).execute();
            if (response.isSuccessful()) {
                DataStore.put(DataStore.Key.ACCOUNT_INFO, response.body());
            } else {
                Log.w("PlanBalanceUpdater: account info refused, HTTP " + response.code());
            }
        } catch (Exception e) {
            Log.e("PlanBalanceUpdater: no account info", e);
        }
    }
}
