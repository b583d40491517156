/*
 * Writes booleans and ints to the context's default shared preferences. apply() updates the
 * in-memory values at once and saves them to disk later, so an immediate read sees the new value.
 */
package com.telvelix.phone.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes the app's settings (its default shared preferences).
 */
public class PreferencesWrapper {
    private final Context context;

    public PreferencesWrapper(Context context) {
        this.context = context;
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public void setPreferenceIntegerValue(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
