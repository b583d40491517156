package com.galvilio.service;

import android.os.SystemClock;

/**
 * A time-limited override of the device idle state.
 */
public class IdleOverride
{
    private long overrideUntil = 0;

    public IdleOverride()
    {
    }

    /**
     * Enables the override for the given time, counted from now.
     */
    public synchronized void enableOverride(int durationMs)
    {
        overrideUntil = SystemClock.elapsedRealtime() + durationMs;
    }

    public synchronized boolean isOverrideEnabled()
    {
        return SystemClock.elapsedRealtime() < overrideUntil;
    }
}
