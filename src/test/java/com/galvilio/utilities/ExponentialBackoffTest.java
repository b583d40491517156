/*
 * Runs ExponentialBackoff on a ServiceWorker whose timers come from a plain scheduled executor. It
 * checks the intervals that the callback reports and that stop halts further callbacks. With a
 * start of 10, a multiplier of 2 and a cap of 40, the first three callbacks see 20, 40 and 40:
 * each step doubles the interval until the cap holds it.
 */
package com.galvilio.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExponentialBackoffTest {
    /** Runs the worker's timers on an executor instead of Android's Handler and AlarmManager. */
    static class ExecutorScheduler implements TaskScheduler {
        final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
        final Map<Runnable, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();

        public void queueLater(Runnable r, long delay) { pending.put(r, exec.schedule(r, delay, TimeUnit.MILLISECONDS)); }
        public void schedule(Runnable r, long delay) { queueLater(r, delay); }
        /**
         * Turns an absolute wall-clock time into a delay; a time already past gives a negative
         * delay, which the executor treats as run now.
         */
        public void scheduleRtc(Runnable r, long time) { queueLater(r, time - System.currentTimeMillis()); }
        /**
         * cancel(false) lets a run already in progress finish; entries for tasks that have already
         * run stay in the map until they are cancelled.
         */
        public void cancel(Runnable r) { ScheduledFuture<?> f = pending.remove(r); if (f != null) f.cancel(false); }
        public void cancelSchedule(Runnable r) { cancel(r); }
        public void queueNow(Runnable r) { exec.execute(r); }
        public void start() {}
        public void stop() {}
        public void enablePriorityProcessing() {}
        public void disablePriorityProcessing() {}
    }

    @Test
    public void intervalGrowsByTheMultiplierUpToTheMaxAndStopEndsIt() throws Exception {
        ExecutorScheduler scheduler = new ExecutorScheduler();
        ServiceWorker worker = new ServiceWorker(scheduler);
        worker.start();
        LinkedBlockingQueue<Integer> intervals = new LinkedBlockingQueue<>();
        ExponentialBackoff backoff = new ExponentialBackoff(worker, 10, 2, 40) {
            @Override
            protected void exponentialCallback(ExponentialBackoff eb) {
                intervals.add(eb.getCurrentInterval());
            }
        };

        backoff.start();
        Integer[] seen = new Integer[3];
        for (int i = 0; i < 3; i++) {
            seen[i] = intervals.poll(5, TimeUnit.SECONDS);
        }
        backoff.stop();
        // Clearing drops any callback that raced with stop, so the 200 ms poll below catches only
        // callbacks fired after stop returned.
        intervals.clear();

        assertEquals(Arrays.asList(20, 40, 40), Arrays.asList(seen));
        assertNull(intervals.poll(200, TimeUnit.MILLISECONDS));
        worker.shutdown();
        scheduler.exec.shutdownNow();
    }
}
