package com.telvelix.phone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SIP stack's settings and account, kept in shared preferences.
 */
public class LinphonePreferences {
    private static LinphonePreferences instance;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return FpopApp.getAppContext().getSharedPreferences("linphone", Context.MODE_PRIVATE);
    }

    /** Lets the stack pick a random local SIP port instead of 5060. */
    public void useRandomPort(boolean random) {
        prefs().edit().putBoolean("random_port", random).apply();
    }

    void saveAccount(String username, String domain) {
        prefs().edit().putString("account_username", username).putString("account_domain", domain).apply();
    }

    String getAccountDomain() {
        return prefs().getString("account_domain", null);
    }
}
