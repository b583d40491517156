// Stand-in for the maker's API client library (acl2): base of the requests that authenticate the app as an
// OAuth client (HTTP Basic, RFC 6749 section 2.3.1) and get tokens back; T is the response type.
package com.telvelix.acl2.requests.auth;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class TokenBasedRequest<T> {
    /** The OAuth client id of the app; it has no secret. */
    public static final String CLIENT_ID = "android-app";

    public String getAuthHeaderValue() {
        return "Basic " + Base64.encodeToString((CLIENT_ID + ":").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The device serial sent on sign-up: the Android id of this device and user. */
    protected static String deviceSerial(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
