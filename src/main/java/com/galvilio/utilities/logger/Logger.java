package com.galvilio.utilities.logger;

/**
 * Wrapper on logging utility
 *
 */
public class Logger {
    public enum Level {Verbose, Debug, Info, Warning, Error};

    /**
     * Set statically, so logging works before setInstance is ever called.
     */
    private static LoggerImpl loggerImpl = new AndroidLogger();

    /**
     * Sets the implementation of the Logger.
     *
     * @param impl an instance of a custom LoggerImpl subclass that extends the functionality of the default Logger
     */
    public static void setInstance(LoggerImpl impl) {
        // The release flag lives in the implementation, so call setIsRelease again after swapping.
        // A null impl makes every other method throw NullPointerException, except i(tag, message,
        // extras).
        loggerImpl = impl;
    }

    public static boolean shouldLog(Level level) {
        return loggerImpl.shouldLog(level);
    }

    public static void setIsRelease(boolean isRelease) {
        loggerImpl.setIsRelease(isRelease);
    }

    public static void d(String tag, String message, String... extras) {
        loggerImpl.d(tag, message, extras);
    }

    public static void d(String tag, Throwable errorCause, String message, String... extras) {
        loggerImpl.d(tag, errorCause, message, extras);
    }

    public static void e(String tag, String message, String... extras) {
        loggerImpl.e(tag, message, extras);
    }

    public static void e(String tag, Throwable errorCause, String message, String... extras) {
        loggerImpl.e(tag, errorCause, message, extras);
    }


    public static void i(String tag, String message, String... extras) {
        // This is the only overload that checks for a missing implementation.
        if(loggerImpl != null) {
            loggerImpl.i(tag, message, extras);
        }
    }

    public static void i(String tag, Throwable errorCause, String message, String... extras) {
        loggerImpl.i(tag, errorCause, message, extras);
    }



    public static void w(String tag, String message, String... extras) {
        loggerImpl.w(tag, message, extras);
    }

    public static void w(String tag, Throwable errorCause, String message, String... extras) {
        loggerImpl.w(tag, errorCause, message, extras);
    }

    public static void v(String tag, String message, String... extras) {
        loggerImpl.v(tag, message, extras);
    }

    public static void v(String tag, Throwable errorCause, String message, String... extras) {
        loggerImpl.v(tag, errorCause, message, extras);
    }

    /**
     * Joins a base string and any number of additional parts into a new string
     *
     * @param src - Base string to append additional parts to.
     * @param parts - Any additional parts the user wants to append to the string.
     * @return a String created by appending to the "src" string, the parts passed in
     */
    protected static String join(String src, String... parts) {
        // Parts are appended with no separator: join("a", "b", "c") returns "abc". A null src or
        // null part is appended as "null".
        StringBuffer stringBuff = new StringBuffer();
        stringBuff.append(src);
        // With no parts, the result is a copy of src. An explicit null array throws
        // NullPointerException here.
        for (int i = 0; i < parts.length; i++){
            stringBuff.append(parts[i]);
        }
        return stringBuff.toString() ;
    }
}
