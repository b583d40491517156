package com.telvelix.phone.api;

import android.content.Context;

import com.telvelix.phone.utils.PreferencesWrapper;

/**
 * Static access to the app's SIP-related preferences.
 */
public class SipConfigManager {
    public static void setPreferenceIntegerValue(Context context, String key, int value) {
        new PreferencesWrapper(context).setPreferenceIntegerValue(key, value);
    }
}
