package com.galvilio.utilities;

/** 
 * A Runnable that can be scheduled (at most once at a time) through a ServiceWorker.
 *
 */
public abstract class ScheduledRunnable implements Runnable
{
    /**
     * Guarded by this object's lock, which schedule(), cancel() and the inner runnable all take.
     */
    private boolean isScheduled = false;
    private boolean requireAccurate = false;
    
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
        synchronized(this){
            if(isScheduled){
                return false;
            }
            isScheduled = true;
        }
        
        // Remembered so that cancel() targets the same queue (accurate or delayed) that this
        // schedule used.
        this.requireAccurate = requireAccurate;
        serviceWorker.schedule(runnable, delay, requireAccurate);
        return true;
    }
    
    /**
     * @return True if callback was scheduled and now it's been cancelled, false if the ScheduledRunnable wasn't scheduled.
     */
    public final boolean cancel()
    {
        synchronized(this){
            if(!isScheduled){
                return false;
            }
            isScheduled = false;
        }
        
        serviceWorker.cancel(runnable, requireAccurate);
        return true;
    }
    
    /**
     *
     * @return isScheduled flag
     */
    public final synchronized boolean isScheduled()
    {
        return isScheduled;
    }
    
    /**
     * The Runnable handed to the ServiceWorker; it clears the scheduled flag
     * and then runs this object.
     */
    private final Runnable runnable = new Runnable(){
        @Override
        public void run() {
            // The flag is cleared before run(), so run() may reschedule this object from inside
            // its own body.
            synchronized(ScheduledRunnable.this){
                ScheduledRunnable.this.isScheduled = false;
            }
            ScheduledRunnable.this.run();
        }
    };
}
