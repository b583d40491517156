/*
 * This runs once per enqueued intent on JobIntentService's worker thread. It walks every entry of
 * the other settings file and skips keys the default preferences already hold. Each remaining
 * value is copied with the editor method matching its runtime type; entries of other types are not
 * copied.
 */
package com.telvelix.phone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.Map;
import java.util.Set;

/**
 * Brings the settings of the app's other build (the messaging app, package com.telvelix.phone,
 * whose code this app shares) into this app's own settings file: values missing here are copied,
 * then the other file is emptied.
 */
public class UnifyFilesService extends JobIntentService {
    static final int JOB_ID = 1003;
    static final String OTHER_SETTINGS = "com.telvelix.phone_preferences";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UnifyFilesService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // In that package the default preferences file is itself named
        // com.telvelix.phone_preferences, so other and own would be one file and the clear below
        // would erase its settings.
        if (getPackageName().equals("com.telvelix.phone")) {
            return;
        }
        SharedPreferences other = getSharedPreferences(OTHER_SETTINGS, MODE_PRIVATE);
        SharedPreferences own = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = own.edit();
        for (Map.Entry<String, ?> e : other.getAll().entrySet()) {
            // Existing keys win: if this app already holds sound=false and the other file has
            // sound=true, false is kept.
            if (own.contains(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
            else if (v instanceof String) editor.putString(e.getKey(), (String) v);
            else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
        }
        // commit writes synchronously, and the source is cleared only after this call, so copied
        // values are written before the originals are removed.
        editor.commit();
        other.edit().clear().commit();
    }
}
