// Stand-in for Firebase Remote Config: there is no remote side, so values are the in-app defaults
// read from an XML resource (<defaultsMap><entry><key>k</key><value>v</value></entry>...), save
// that a system property remote_config.<key> sets a key's value for the run (as a fetch would).
// fetch succeeds at once with nothing new, so activateFetched has nothing to activate.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            FirebaseApp.getInstance();
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setDefaults(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser xml = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = xml.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = xml.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(xml.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = value = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read the defaults resource", e);
            return;
        }
        defaults.clear();
        defaults.putAll(read);
    }

    public String getString(String key) {
        String value = System.getProperty("remote_config." + key, defaults.get(key));
        return value == null ? "" : value;
    }

    /** As in Firebase: "1", "true", "t", "yes", "y" and "on" (any case) are true. */
    public boolean getBoolean(String key) {
        return getString(key).toLowerCase(Locale.ROOT).matches("1|true|t|yes|y|on");
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        Log.i(TAG, "fetch (cache expiration " + cacheExpirationSeconds + " s): nothing remote");
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }
}
