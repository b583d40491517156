package com.telvelix.phone.ui.prefs;

import android.content.Context;

import com.telvelix.phone.setup.dao.UserDao;
import com.telvelix.phone.setup.dao.mapper.ConfigToSipProfile;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

/**
 * Forgets the signed-in account's data, before another log-in or a new setup.
 */
public class PrefsTelveLixUpdate {
    /**
     * dataStore empties DataStore's everyday tier (the longer-saved one, with the install GUID and
     * the referrer, stays); sipAccount forgets the local user and its SIP profile.
     */
    public static void clearData(Context context, boolean dataStore, boolean sipAccount) {
        Log.i("Clearing data: dataStore=" + dataStore + ", sipAccount=" + sipAccount);
        if (dataStore) {
            DataStore.clear();
        }
        if (sipAccount) {
            UserDao.clear(context);
            context.getSharedPreferences(ConfigToSipProfile.STORE, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
