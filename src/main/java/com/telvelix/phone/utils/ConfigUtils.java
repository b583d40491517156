/*
 * Asks the back end for the account's SIP config, using the stored access token and the install
 * GUID. A reply with status "OK" is cached in DataStore and saved as the SIP profile. It is also
 * handed to ServiceConnectionManager when LinphoneManager already exists. The request is queued,
 * so the method returns before any of this happens.
 */
package com.telvelix.phone.utils;

import android.app.Activity;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.setup.dao.mapper.ConfigToSipProfile;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigUtils {
    /** Fetches the account's SIP settings again and keeps them when they are complete. */
    public static void refreshSipConfig(Activity activity) {
        String token = new SharedPreferencesAuthTokenStorage(activity).getAccessToken();
        // The GUID is read from the longer-saved tier, so it is still there after
        // DataStore.clear() at log-out.
        String guid = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);
        TelveLixApiService.instance.getService().sipConfigV2(token, guid).enqueue(new BaseRequestListener<SipConfig>(activity) {
            @Override
            public void onSuccess(Call<SipConfig> call, Response<SipConfig> response) {
                SipConfig config = response.body();
                // Any other status leaves the previously cached config and profile as they were.
                if (!"OK".equals(config.getStatus())) {
                    return;
                }
                DataStore.put(DataStore.Key.SIP_CONFIG, config);
                ConfigToSipProfile.convertAndSave(activity, config);
                // Without a LinphoneManager instance, the saved profile is the only place the new
                // config goes.
                if (LinphoneManager.isInstantiated()) {
                    ServiceConnectionManager.saveCreatedAccount(activity, config);
                }
            }
        });
    }
}
