/*
 * Holds network helpers: cached Analytics trackers, two ways to judge connectivity, and an image
 * download. isNetworkAvailable asks only ConnectivityManager. isNetworkAvailablePing opens a TCP
 * connection to the API base URL's host, so it also fails when the device is online but the back
 * end cannot be reached. The socket and download both use TIMEOUT_MS.
 */
package com.telvelix.phone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.TelveLixApiService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class NetworkUtils {
    private static final int TIMEOUT_MS = 3000;

    public enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER
    }

    /**
     * Guarded by getTracker's synchronized lock, so two threads cannot create trackers for the
     * same name.
     */
    private static final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    /** The Google Analytics tracker of that name, made once. */
    public static synchronized Tracker getTracker(TrackerName name, Context context) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            // The enum constant's name is used as the tracker id, for example "APP_TRACKER".
            tracker = GoogleAnalytics.getInstance(context).newTracker(name.name());
            trackers.put(name, tracker);
        }
        return tracker;
    }

    /** Whether Android reports a connected network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) FpopApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the back end answers a connection (tried off the calling thread, as it may be the main one). */
    public static boolean isNetworkAvailablePing() {
        URL url;
        try {
            // A malformed base URL throws MalformedURLException, which is an IOException, so the
            // answer is false.
            url = new URL(TelveLixApiService.getBaseUrl(FpopApp.getAppContext()));
        } catch (IOException e) {
            return false;
        }
        // Each call makes its own single-thread executor. Calling shutdown after submit lets that
        // thread end once the ping finishes, without waiting for it here.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> ping = executor.submit(() -> {
            try (Socket s = new Socket()) {
                // A URL with no explicit port gives -1, so the scheme's default is used, for
                // example 443 for https.
                s.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort()), TIMEOUT_MS);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        executor.shutdown();
        try {
            // The caller still waits, up to 3500 ms: the 3000 ms connect timeout plus 500 ms for
            // the task to report. A timeout, an interrupt or a task failure cancels the ping and
            // gives false.
            return ping.get(TIMEOUT_MS + 500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ping.cancel(true);
            return false;
        }
    }

    /**
     * Connect and read each time out after 3000 ms, and an IOException reaches the caller.
     * decodeStream gives null for data that is not an image. The connection is disconnected in
     * every case.
     */
    public static Bitmap downloadImageFile(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }
}
