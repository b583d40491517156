package com.telvelix.phone.api;

import android.content.Context;

import com.telvelix.phone.utils.DataStore;

/**
 * Static access to the app's SIP-related settings. They are kept in the DataStore, under the
 * key's name, where the rest of the app (e.g. the home-screen widget) reads them.
 */
public class SipConfigManager {
    public static void setPreferenceIntegerValue(Context context, String key, int value) {
        DataStore.put(key, value);
    }
}
