package com.galvilio.utilities.logger;

import android.util.Log;

/**
 * Default implementation behind Logger; the release flag decides whether Verbose and Debug pass.
 */
public class AndroidLogger implements LoggerImpl {

    /**
     * Starts false, so every level passes shouldLog and d/v run until setIsRelease(true) is
     * called.
     */
    private boolean isRelease = false;

    /**
     * Return whether or not the input log level should be logged.
     * Info, Warning and Error logs are always logged; other levels only when not in release mode.
     *
     * @param level - Level of log to be logged.
     * @return true if the input level is Info, Warning or Error, or if this is not a release build
     */
    public boolean shouldLog(Logger.Level level) {
        // With isRelease true, Verbose and Debug return false while Info, Warning and Error still
        // return true.
        return (level == Logger.Level.Error || level == Logger.Level.Warning || level == Logger.Level.Info || (!isRelease) );
    }

    public void setIsRelease(boolean isRelease) {
        this.isRelease = isRelease;
    }

    public void d(String tag, String message, String... extras) {
        // In release mode this returns before joining, so the extras are never concatenated.
        if(isRelease) {
            return;
        }
        Log.d(tag, Logger.join(message,extras));
    }

    public void d(String tag, Throwable errorCause, String message, String... extras) {
        if(isRelease) {
            return;
        }
        String toLog = Logger.join(message,extras);
        Log.d(tag, Logger.join(toLog, errorCause.getMessage() ));
    }

    /**
     * No isRelease check, so errors are always sent to Log.e.
     */
    public void e(String tag, String message, String... extras) {
        Log.e(tag, Logger.join(message,extras));
    }

    /**
     * errorCause must not be null; its getMessage is called directly. A null message is appended
     * as "null".
     */
    public void e(String tag, Throwable errorCause, String message, String... extras) {
        // Pieces are joined with no separator: "Failed", "x" and a cause message of "timeout"
        // become "Failedxtimeout".
        String toLog = Logger.join(message,extras);
        Log.e(tag, Logger.join(toLog, errorCause.getMessage() ));
    }

    public void i(String tag, String message, String... extras) {
        Log.i(tag, Logger.join(message,extras));
    }

    public void i(String tag, Throwable errorCause, String message, String... extras) {
        String toLog = Logger.join(message,extras);
        Log.i(tag, Logger.join(toLog, errorCause.getMessage()));
    }

    public void v(String tag, String message, String... extras) {
        if(isRelease) {
            return;
        }
        Log.v(tag, Logger.join(message,extras));
    }

    public void v(String tag, Throwable errorCause, String message, String... extras) {
        if(isRelease) {
            return;
        }
        String toLog = Logger.join(message,extras);
        Log.v(tag, Logger.join(toLog, errorCause.getMessage()));
    }

    public void w(String tag, String message, String... extras) {
        Log.w(tag, Logger.join(message,extras));
    }

    public void w(String tag, Throwable errorCause, String message, String... extras) {
        String toLog = Logger.join(message,extras);
        Log.w(tag, Logger.join(toLog, errorCause.getMessage()));
    }
}
