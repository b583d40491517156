package com.telvelix.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telvelix.phone.FpopApp;

/**
 * The app's key/value store, in two tiers of shared preferences: the everyday one, and a
 * longer-saved one for what must outlive a log-out (the install GUID, the campaign referrer).
 * Each value is kept as its class name and its JSON, so it comes back with its type after a
 * restart.
 */
public class DataStore {

    public enum Key {
        ACCOUNT_INFO, APP_VERSION, CONTACT_PERMISSION_COUNTER(0),
        DONT_SHOW_DUAL_SIM_TIPS_DIALOG_ON_CALL_OUT, END_APP(false), GUID, HIDE_PV_DIALOG,
        IS_PUSH_REGISTERED, LAST_CHECK, LOCATION_PERMISSION_COUNTER(0), MICROPHONE_PERMISSION_COUNTER(0),
        NUMBER_OF_VOICEMAILS, PHONE_PERMISSION_COUNTER(0), PROMO_OFFER_DEFAULT,
        PROMO_OFFER_INTERNATIONAL_PHONE_PLAN, PROMO_OFFER_VOICEMAIL, PUSH_TOKEN,
        READ_CALL_LOG_PERMISSION_COUNTER(0), REFERRER_STRING, REFRESH_AFTER_VVM_INSTALL,
        REGISTRATION_STATE, REMIND_ME_LATER_DATE, REMIND_ME_LATER_VERSION, SCREEN_HEIGHT, SCREEN_WIDTH,
        SIP_CONFIG, SKIPPED_VERSION, STARTING_PHONE_CALL, TEMP_HAS_MMS, TEMP_HAS_PREMIUM_VOICE,
        TEMP_HAS_VVM, TEMP_PREMIUM_VOICE_MINUTES, WIDGET_COUNTER(0), WRITE_CALL_LOG_PERMISSION_COUNTER(0);

        /** What get(Key) answers while nothing is stored: counters start at 0. */
        private final Object unset;

        Key() {
            this(null);
        }

        Key(Object unset) {
            this.unset = unset;
        }
    }

    private static final String STORE = "DataStore";
    private static final String LONGER_SAVED_STORE = "DataStoreLongerSaved";
    private static final Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T get(Key key) {
        return get(key, (T) key.unset);
    }

    public static <T> T get(Key key, T defaultValue) {
        T value = read(STORE, key.name());
        return value != null ? value : defaultValue;
    }

    public static Object getFromLongerSavedDataStore(Key key) {
        return read(LONGER_SAVED_STORE, key.name());
    }

    public static void put(Key key, Object value) {
        put(key.name(), value);
    }

    public static void put(String name, Object value) {
        write(STORE, name, value);
    }

    public static void put(Key key, Object value, boolean longerSaved) {
        write(longerSaved ? LONGER_SAVED_STORE : STORE, key.name(), value);
    }

    public static void delete(Key key) {
        prefs(STORE).edit().remove(key.name()).apply();
    }

    /** Empties the everyday tier; the longer-saved one stays. */
    public static void clear() {
        prefs(STORE).edit().clear().apply();
    }


    private static SharedPreferences prefs(String store) {
        return FpopApp.getAppContext().getSharedPreferences(store, Context.MODE_PRIVATE);
    }

    private static void write(String store, String name, Object value) {
        if (value == null) {
            prefs(store).edit().remove(name).apply();
            return;
        }
        prefs(store).edit().putString(name, value.getClass().getName() + "\n" + gson.toJson(value)).apply();
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(String store, String name) {
        String stored = prefs(store).getString(name, null);
        if (stored == null) {
            return null;
        }
        int split = stored.indexOf('\n');
        try {
            return (T) gson.fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
        } catch (ClassNotFoundException e) {
            Log.e("DataStore: no class for " + name, e);
            return null;
        }
    }
}
