package com.galvilio.utilities;

/**
 * Runs tasks now, later (inexact, low power) or at a wall-clock time, and keeps the CPU awake
 * while priority work is pending.
 */
public interface TaskScheduler
{
    void start();

    void stop();

    void queueNow(Runnable runnable);

    void queueLater(Runnable runnable, long delay);

    void cancel(Runnable runnable);

    void schedule(Runnable runnable, long delay);

    void scheduleRtc(Runnable runnable, long timeInUnixTime);

    void cancelSchedule(Runnable runnable);

    void enablePriorityProcessing();

    void disablePriorityProcessing();
}
