/*
 * Runs callbacks one at a time on this thread, taken from a blocking queue that any thread can
 * fill. Delayed work goes to one of two FutureRunner timelines, accurate or inexact. Each timeline
 * keeps its entries sorted by absolute due time and keeps one TaskScheduler timer for the earliest
 * entry. When that timer fires, due entries move into the queue, so they also run on this thread.
 * queueImportant() turns on priority processing, and the run loop turns it off once the queue
 * drains.
 */
package com.galvilio.utilities;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** 
 * Queue callbacks and call them on the worker thread.
 */
public class ServiceWorker extends Thread
{
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private final FutureRunner futureScheduledQueue = new FutureRunner(true);
    private final FutureRunner futureDelayQueue = new FutureRunner(false);
    
    /**
     * Guarded by this object's lock, so priority processing is enabled once per burst and disabled
     * once, keeping the calls paired.
     */
    private boolean runningImportant = false;
    
    private TaskScheduler taskScheduler = null;
    
    public ServiceWorker(TaskScheduler taskScheduler) {
        super("ServiceWorker");
        this.taskScheduler = taskScheduler;
    }

    protected TaskScheduler getTaskScheduler() {
        return this.taskScheduler;
    }

    @Override
    public void run()
    {
        // A RuntimeException is printed so that one failing callback does not stop the thread.
        while(true)
        {
            try{
                queue.take().run();
            }catch(InterruptedException e){
                // take() clears the interrupt status when it throws, so it is set again for the
                // isInterrupted() checks below.
                Thread.currentThread().interrupt();
            }catch(RuntimeException e){
                e.printStackTrace();
            }
            
            synchronized(this){
                // Held under the same lock as queueImportant(), so an important action queued just
                // before this check keeps priority on.
                if(runningImportant && (queue.isEmpty() || this.isInterrupted())){
                    getTaskScheduler().disablePriorityProcessing();
                    runningImportant = false;
                }
                
                if(this.isInterrupted()){
                    break;
                }
            }
        }
        // Callbacks still queued at shutdown are dropped without running.
        queue.clear();
    }
    
    public void shutdown() {
        interrupt();
    }
    
    public void queue(Runnable action) {
        try{
            queue.put(action);
        }catch (InterruptedException e) {}
    }
    
    public void queueImportant(Runnable action){
        synchronized(this){
            try{
                queue.put(action);
            }catch (InterruptedException e) {}
            if(!runningImportant){
                getTaskScheduler().enablePriorityProcessing();
                runningImportant = true;
            }
        }
    }
    
    public void schedule(Runnable action, long delay, boolean accurate)
    {
        if(accurate){
            futureScheduledQueue.add(action, delay);
        }else{
            futureDelayQueue.add(action, delay);
        }
    }

    /**
     * The accurate flag must match the one given to schedule(), because each timeline searches
     * only its own entries.
     */
    public void cancel(Runnable action, boolean accurate){
        if(accurate){
            futureScheduledQueue.cancel(action);
        }else{
            futureDelayQueue.cancel(action);
        }
    }
    
    /**
     * The queue monitor guards the list and is taken before this object's monitor, which guards
     * isScheduled.
     */
    class FutureRunner
    {
        private final SortedLinkedList<FutureRunnable> queue = new SortedLinkedList<FutureRunnable>();
        
        private final boolean accurate;
        public FutureRunner(boolean accurate) {
            this.accurate = accurate;
        }
        
        public void add(Runnable action, long delay)
        {
            synchronized(queue){
                // Only a new earliest entry moves the timer; with a head due at 6000, a 2000 ms
                // delay added at 1000 comes first at 3000, and the timer is re-armed for 3000.
                FutureRunnable previousFirst = !queue.isEmpty() ? queue.getFirst() : null;
                
                queue.add(new FutureRunnable(action, delay));
    
                if(previousFirst != queue.getFirst()){
                    // Needed first, because schedule() and scheduleRtc() do nothing while a timer
                    // is marked pending.
                    cancel();
                    if (this.accurate) {
                        scheduleRtc(queue.getFirst().scheduledFor);
                    } else {
                        // The new head is the entry just added, so its own delay is the time until
                        // it is due.
                        schedule(delay);
                    }
                }
            }
        }
        
        public void cancel(Runnable action)
        {
            synchronized(queue){
                if(queue.isEmpty()){
                    return;
                }
                
                FutureRunnable previousFirst = queue.getFirst();
                
                for(Iterator<FutureRunnable> i = queue.iterator(); i.hasNext();){
                    FutureRunnable runnable = i.next();
                    // Matches by identity and removes every entry for that runnable.
                    if(action == runnable.r){
                        i.remove();
                    }
                }
                
                // An emptied timeline stops its timer, and a removed head moves the timer to the
                // new head.
                if(queue.isEmpty()){
                    cancel();
                }else if(previousFirst != queue.getFirst()){
                    cancel();
                    scheduleRtc(queue.getFirst().scheduledFor);
                }
            }
        }
        
        private final Runnable runner = new Runnable(){
            @Override
            public void run() {
                // Cleared first so that scheduleRtc() below can arm the next timer.
                setScheduled(false);
                long currentTime = System.currentTimeMillis();
                
                synchronized(queue){
                    // Every entry due by the time read above moves to the worker queue, earliest
                    // first.
                    while(!queue.isEmpty() && queue.getFirst().scheduledFor <= currentTime){
                        ServiceWorker.this.queue(queue.removeFirst().r);
                    }
                    if(!queue.isEmpty()){
                        scheduleRtc(queue.getFirst().scheduledFor);
                    }
                }
            }
        };
        
        /**
         * Set while one runner timer is pending with the TaskScheduler.
         */
        private boolean isScheduled = false;

        private synchronized void schedule(long intervalInMillis) {
            if (getScheduled()) {
                return;
            }
            setScheduled(true);
            
            if (this.accurate) {
                getTaskScheduler().schedule(runner, intervalInMillis);
            } else {
                //Inexact but low power
                getTaskScheduler().queueLater(runner, intervalInMillis);
            }
        }
        
        private synchronized void scheduleRtc(long timeInUnixTime) {
            if (getScheduled()) {
                return;
            }
            setScheduled(true);
            
            if (this.accurate) {
                getTaskScheduler().scheduleRtc(runner, timeInUnixTime);
            } else {
                //Inexact but low power
                long currentTime = System.currentTimeMillis();
                // Due at 6000 with the time now 4500 gives a delay of 1500 ms.
                long alarmInterval = (timeInUnixTime - currentTime);
                getTaskScheduler().queueLater(runner, alarmInterval);
            }
        }
        
        private synchronized void cancel() {
            if(!getScheduled()){
                return;
            }
            setScheduled(false);
            
            if (this.accurate) {
                getTaskScheduler().cancelSchedule(runner);
            } else {
                getTaskScheduler().cancel(runner);
            }
        }

        private synchronized boolean getScheduled() {
            return isScheduled;
        }

        private synchronized void setScheduled(boolean isScheduled) {
            this.isScheduled = isScheduled;
        }
        
    }
    
    class FutureRunnable implements Comparable
    {
        public final Runnable r;
        
        public final long scheduledFor;
        
        public FutureRunnable (Runnable r, long delay) {
            this.r = r;
            // The delay becomes absolute: a 5000 ms delay at time 1000 gives 6000.
            this.scheduledFor = System.currentTimeMillis() + delay;
        }

        @Override
        public int compareTo(Object another) {
            // Never returns 0, so SortedLinkedList keeps entries with equal times, placing a newer
            // entry after older ones.
            if(scheduledFor > ((FutureRunnable)another).scheduledFor){
                return 1;
            }else{
                return (-1);
            }
        }
    }
}
