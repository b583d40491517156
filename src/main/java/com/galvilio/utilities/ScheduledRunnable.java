package com.galvilio.utilities;

/** 
 * A Runnable that can be scheduled (at most once at a time) through a ServiceWorker.
 *
 */
public abstract class ScheduledRunnable implements Runnable
{
    /**
     * Guarded by this object's lock, which schedule(), cancel() and each scheduled entry all take.
     */
    private boolean isScheduled = false;
    private boolean requireAccurate = false;
    
    /**
     * The entry currently handed to the ServiceWorker, or null. Guarded by this object's lock.
     */
    private Runnable pendingEntry = null;
    
    private final ServiceWorker serviceWorker;
    
    public ScheduledRunnable(ServiceWorker worker) {
        if (worker == null) {
            throw new IllegalStateException(
                    "ScheduledRunnable cannot be constructed with null ServiceWorker");
        }
        
        serviceWorker = worker;
    }
    
    /**
     * Schedules the callback to be executed
     * @param delay relative time in milliseconds
     * @param requireAccurate Indicates if we want an accurate (RTC wake up) schedule.
     * @return True if the callback was scheduled and will be executed, false if the ScheduledRunnable was already scheduled.
     */
    public final boolean schedule(long delay, boolean requireAccurate)
    {
        // The check-and-set is done under the lock, so of two concurrent callers only one gets
        // true and reaches the worker.
        final Runnable entry;
        synchronized(this){
            if(isScheduled){
                return false;
            }
            isScheduled = true;
            // Remembered so that cancel() targets the same queue (accurate or delayed) that this
            // schedule used.
            this.requireAccurate = requireAccurate;
            entry = newEntry();
            pendingEntry = entry;
        }
        
        serviceWorker.schedule(entry, delay, requireAccurate);
        return true;
    }
    
    /**
     * @return True if callback was scheduled and now it's been cancelled, false if the ScheduledRunnable wasn't scheduled.
     */
    public final boolean cancel()
    {
        final Runnable entry;
        final boolean accurate;
        synchronized(this){
            if(!isScheduled){
                return false;
            }
            isScheduled = false;
            entry = pendingEntry;
            pendingEntry = null;
            accurate = requireAccurate;
        }
        
        serviceWorker.cancel(entry, accurate);
        return true;
    }
    
    /**
     * A Runnable, one for each schedule, that clears the scheduled flag
     * and then runs this object, unless it was cancelled.
     */
    private Runnable newEntry() {
        return new Runnable(){
            @Override
            public void run() {
                // The flag is cleared before run(), so run() may reschedule this object from inside
                // its own body.
                synchronized(ScheduledRunnable.this){
                    if(pendingEntry != this){
                        return;
                    }
                    pendingEntry = null;
                    isScheduled = false;
                }
                ScheduledRunnable.this.run();
            }
        };
    }
    
    /**
     *
     * @return isScheduled flag
     */
    public final synchronized boolean isScheduled()
    {
        return isScheduled;
    }
}
