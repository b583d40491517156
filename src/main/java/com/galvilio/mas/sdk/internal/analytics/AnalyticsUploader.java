/*
 * Appends analytics records as JSON lines to a file set up by initProcess; every record goes
 * through the one synchronized write, which adds a time field and opens the file in append mode
 * per record. Events are either any object, flattened by reflection over its public instance
 * fields, or the fixed System and SocketTagMap records. The file is static and shared by all
 * instances, so initProcess must run before the constructor or any write; the instance methods
 * only log and keep the default scheduler.
 */
package com.galvilio.mas.sdk.internal.analytics;

import android.content.Context;

import com.galvilio.mas.sdk.config.MasSchedulerType;
import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.analytics.AnalyticsConfig;
import com.galvilio.utilities.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Keeps analytics events, one JSON object a line, in files/analytics/events.jsonl of the process
 * that called initProcess. Nothing is sent to a server.
 */
public class AnalyticsUploader {
    private static final String TAG = AnalyticsUploader.class.getName();

    private static File eventsFile = null;

    private final AnalyticsConfig config;
    private MasSchedulerType defaultScheduler;

    public AnalyticsUploader(Context context, AnalyticsConfig config, MasSchedulerType defaultScheduler)
            throws IllegalStateException {
        // Constructing before initProcess fails here instead of at the first write.
        if (config == null || eventsFile == null) {
            throw new IllegalStateException("No analytics config, or the process was not initialized");
        }
        this.config = config;
        this.defaultScheduler = defaultScheduler;
    }

    /** The analytics client needs no native library here. */
    public static void loadLibraries(Context context) {
        Logger.d(TAG, "No analytics libraries to load");
    }

    public static synchronized void initProcess(Context context) {
        File dir = new File(context.getFilesDir(), "analytics");
        // The mkdirs result is ignored; if the directory is missing, write later fails with an
        // IOException and returns -1.
        dir.mkdirs();
        eventsFile = new File(dir, "events.jsonl");
    }

    /**
     * Keeps event, an object whose public fields make up the event.
     */
    public static void analyticsWriteEvent(Object event) throws JSONException, SchemaViolationException {
        if (event == null) {
            throw new SchemaViolationException("No event");
        }
        // A record looks like
        // {"event":"ApplicationSession","data":{"packageName":...,"started":true},"time":...}; an
        // object whose public fields are all null is rejected below.
        JSONObject json = toJson(event);
        if (json.length() == 0) {
            throw new SchemaViolationException(event.getClass().getSimpleName() + " carries no fields");
        }
        write(new JSONObject().put("event", event.getClass().getSimpleName()).put("data", json));
    }

    /**
     * @return 0, or -1 if the event could not be kept
     */
    public static int analyticsWriteSystemEvent(String subscriberId, String packageName, String packageVersion,
                                                String sdkName, String gitHash) {
        try {
            return write(new JSONObject().put("event", "System").put("data", new JSONObject()
                    .put("subscriberId", subscriberId).put("package", packageName)
                    .put("packageVersion", packageVersion).put("sdk", sdkName).put("gitHash", gitHash)));
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Keeps the map of socket tags to socket types, so events can name the types.
     *
     * @return 0, or -1 if the event could not be kept
     */
    public int analyticsUpdateSocketTagMap() {
        try {
            JSONObject map = new JSONObject();
            for (MasSocketType type : MasSocketType.values()) {
                // Keys are the tag numbers as strings, e.g. "0" maps to "Default" and "12" to
                // "SingleStreamAggregation".
                map.put(String.valueOf(type.value()), type.name());
            }
            return write(new JSONObject().put("event", "SocketTagMap").put("data", map));
        } catch (JSONException e) {
            return -1;
        }
    }

    public synchronized void startUploader() {
        Logger.d(TAG, "Keeping events in " + eventsFile + " for " + config.uploadUrl
                + "; default scheduler: " + defaultScheduler);
    }

    public synchronized void stopUploader() {
        Logger.d(TAG, "Stopped keeping events for " + config.uploadUrl);
    }

    public synchronized void updateDefaultScheduler(MasSchedulerType scheduler) {
        defaultScheduler = scheduler;
    }

    private static synchronized int write(JSONObject record) {
        // Returns -1 instead of throwing, so callers that ignore the result simply lose the
        // record.
        if (eventsFile == null) {
            Logger.w(TAG, "Process not initialized; dropping an analytics event");
            return -1;
        }
        // Append mode keeps earlier lines; try-with-resources closes the file after every record.
        try (Writer out = new FileWriter(eventsFile, true)) {
            // The time field is put into the caller's record object itself; the newline keeps
            // exactly one record per line.
            out.write(record.put("time", System.currentTimeMillis()).toString() + "\n");
            return 0;
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "Can't keep an analytics event: " + e);
            return -1;
        }
    }

    private static JSONObject toJson(Object object) throws JSONException {
        JSONObject json = new JSONObject();
        // getFields returns public fields, inherited ones included; static ones are skipped and
        // null values left out.
        for (Field field : object.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(object);
                if (value != null) {
                    json.put(field.getName(), toJsonValue(value));
                }
            } catch (IllegalAccessException e) {
                // Rethrown as JSONException so callers handle a single failure type.
                throw new JSONException("Can't read " + field.getName());
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        // Boxed primitives and strings go into the JSON unchanged.
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Enums and objects with no public fields become their toString text, e.g. a MasSocketType
        // becomes its name; any other object is flattened in turn by toJson.
        if (value instanceof Enum || value.getClass().getFields().length == 0) {
            return value.toString();
        }
        return toJson(value);
    }
}
