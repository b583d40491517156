package com.telvelix.phone.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.utils.Log;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app's client of the back end (acl2's TelveLix over Retrofit) and its HTTP cache. The
 * back end's address is the default preference "api_base_url", else the string resource of that
 * name. instance exists from the start, so screens may use it before Android has started the service.
 */
public class TelveLixApiService extends Service {
    public static final String BASE_URL_PREFERENCE = "api_base_url";
    private static final long CACHE_BYTES = 10 * 1024 * 1024;

    public static TelveLixApiService instance = new TelveLixApiService();

    private static Cache cache;
    private static TelveLix service;
    private static String serviceUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from Android O on, so it must show itself
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(StatusBarNotificationManager.API_SERVICE_NOTIF_ID,
                    new StatusBarNotificationManager(this).buildServiceNotification(getString(R.string.app_name)));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static String getBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(BASE_URL_PREFERENCE, context.getString(R.string.api_base_url));
    }

    /** The back-end client; it is made again when the configured address changes. */
    public TelveLix getService() {
        synchronized (TelveLixApiService.class) {
            String url = getBaseUrl(FpopApp.getAppContext());
            if (service == null || !url.equals(serviceUrl)) {
                OkHttpClient client = new OkHttpClient.Builder().cache(getCache()).build();
                // callbacks on the main thread, as Retrofit gives them on Android
                service = new Retrofit.Builder().baseUrl(url).client(client)
                        .callbackExecutor(ContextCompat.getMainExecutor(FpopApp.getAppContext()))
                        .addConverterFactory(GsonConverterFactory.create()).build().create(TelveLix.class);
                serviceUrl = url;
            }
            return service;
        }
    }

    public Cache getCache() {
        synchronized (TelveLixApiService.class) {
            if (cache == null) {
                cache = new Cache(new File(FpopApp.getAppContext().getCacheDir(), "http"), CACHE_BYTES);
            }
            return cache;
        }
    }

    /** Notes an authorization request (log-in, sign-up, token refresh) that a screen sends. */
    public void addRequest(TokenBasedRequest<?> request, Context context) {
        Log.i("TelveLixApiService: " + request.getClass().getSimpleName() + " from " + context.getClass().getSimpleName());
    }

    /** The credential of the logged-in user for other modules (the voicemail one): its access token. */
    public static String genAuthorizer(Context context) {
        return new SharedPreferencesAuthTokenStorage(context).getAccessToken();
    }
}
