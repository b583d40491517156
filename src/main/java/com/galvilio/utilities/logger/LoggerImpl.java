/*
 * The contract behind Logger. shouldLog lets callers skip building messages below a level. The d,
 * e, i, v and w families each take a tag, a message and extras, with or without a Throwable cause.
 * setIsRelease switches release mode, whose effect is up to the implementation.
 */
package com.galvilio.utilities.logger;

/**
 * The implementation behind Logger.
 */
public interface LoggerImpl {
    boolean shouldLog(Logger.Level level);

    void setIsRelease(boolean isRelease);

    void d(String tag, String message, String... extras);

    void d(String tag, Throwable errorCause, String message, String... extras);

    void e(String tag, String message, String... extras);

    void e(String tag, Throwable errorCause, String message, String... extras);

    void i(String tag, String message, String... extras);

    void i(String tag, Throwable errorCause, String message, String... extras);

    void v(String tag, String message, String... extras);

    void v(String tag, Throwable errorCause, String message, String... extras);

    void w(String tag, String message, String... extras);

    void w(String tag, Throwable errorCause, String message, String... extras);
}
