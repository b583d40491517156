// Stand-in for the maker's API client library (acl2): keeps the OAuth tokens in shared preferences. Expires-in is
// in seconds, the creation time in milliseconds since the epoch.
package com.telvelix.acl2.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvelix.acl2.model.TokenInfo;

public class SharedPreferencesAuthTokenStorage {
    private static final String ACCESS = "access_token", REFRESH = "refresh_token",
            EXPIRES_IN = "expires_in", CREATED = "time_created";
    private final SharedPreferences prefs;

    public SharedPreferencesAuthTokenStorage(Context context) {
        prefs = context.getSharedPreferences("acl2_auth_tokens", Context.MODE_PRIVATE);
    }

    public void updateTokens(TokenInfo tokens) {
        prefs.edit()
                .putString(ACCESS, tokens.getAccessToken())
                .putString(REFRESH, tokens.getRefreshToken())
                .putLong(EXPIRES_IN, tokens.getExpiresIn())
                .putLong(CREATED, System.currentTimeMillis())
                .commit();
    }

    public String getAccessToken() {
        return prefs.getString(ACCESS, null);
    }

    public String getRefreshToken() {
        return prefs.getString(REFRESH, null);
    }

    public Long getTokenExpiresIn() {
        return prefs.getLong(EXPIRES_IN, 0);
    }

    public Long getTimeCreated() {
        return prefs.getLong(CREATED, 0);
    }
}
