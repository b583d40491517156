package com.telvelix.phone.LibraryDomain.Utilites;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telvelix.phone.FpopApp;

import java.net.URI;
import java.util.regex.Matcher;

/**
 * The one setting that points the fixed addresses of the plan and service calls and of the
 * connectivity probe (hosts under ".example") at another server: the default SharedPreferences
 * key "api_base_url", the base URL that the app's API client reads too. Unset, they stay as
 * written.
 */
public class ApiBaseUrl {

    /** With the setting "http://127.0.0.1:8080/", "https://api.service.example/api/plans" becomes "http://127.0.0.1:8080/api/plans". */
    public static String rewrite(String url) {
        String base = setting();
        if (base == null) return url;
        return url.replaceFirst("^\\w+://[^/?]+\\.example(:\\d+)?/?", Matcher.quoteReplacement(base.endsWith("/") ? base : base + "/"));
    }

    /** The setting's host, else the given one. */
    public static String host(String host) {
        String base = setting();
        return base == null ? host : URI.create(base).getHost();
    }

    /** The setting's port, else the given one. */
    public static int port(int port) {
        String base = setting();
        return base == null || URI.create(base).getPort() < 0 ? port : URI.create(base).getPort();
    }

    private static String setting() {
        Context context = FpopApp.getAppContext();
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context).getString("api_base_url", null);
    }
}
