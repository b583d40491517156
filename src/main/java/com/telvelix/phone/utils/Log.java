/*
 * Wraps android.util.Log. One-argument forms log under the app tag, and two-argument String forms
 * take the caller's tag.
 */
package com.telvelix.phone.utils;

/**
 * The app's logging: android.util.Log under one tag, unless the caller names its own.
 */
public class Log {
    /**
     * Used by every overload that is not given a tag.
     */
    private static final String TAG = "Telvelix";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable t) {
        android.util.Log.w(tag, message, t);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /**
     * Here the String is the message, not a tag, so the entry goes under TAG. By contrast,
     * e(String, String) treats its first argument as the tag, and w with a Throwable takes a tag
     * as well.
     */
    public static void e(String message, Throwable t) {
        android.util.Log.e(TAG, message, t);
    }
}
