/*
 * Implements TaskScheduler for Android. queueNow, queueLater and cancel go through a Handler on
 * the thread that built this object. schedule, scheduleRtc and cancelSchedule keep a time-sorted
 * task list, with one AlarmManager wake-up alarm set for the earliest task. The alarm sends a
 * broadcast with an action unique to this instance, and it is only handled between start() and
 * stop(). The receiver runs every due task and then re-arms for the next. Priority processing
 * holds a partial wake lock while enable calls outnumber disable calls.
 */
package com.galvilio.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Iterator;
import java.util.UUID;

/**
 * A TaskScheduler implementation that uses Android Handler and AlarmManager
 */
public class TaskSchedulerAndroid implements TaskScheduler
{
    /**
     * Prefix for the broadcast action and the tag of the wake lock.
     */
    private static final String TAG = "com.galvilio.utilities.TaskSchedulerAndroid";
    
    /**
     * Created on the constructing thread, so posted runnables run on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * queueNow() runs a task inline only when it is already on this thread.
     */
    private final Thread applicationThread = Thread.currentThread();
    private final Context context;

    //PowerManager cpu lock
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Counts enable calls not yet matched by a disable; the wake lock is held while this count is
     * above 0.
     */
    private int awakeCount = 0;

    private boolean isStarted = false;

    public TaskSchedulerAndroid(Context context) {
        this.context = context;
        
    }
    
    @Override
    public void start()
    {
        if (isStarted) {
            return;
        }

        context.registerReceiver(alarmReceiver, new IntentFilter(alarmIntent));

        isStarted = true;
    }

    @Override
    public void stop()
    {
        if (!isStarted) {
            return;
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is printed here.
        try {
            context.unregisterReceiver(alarmReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        isStarted = false;
    }

    @Override
    public void queueNow(Runnable runnable){
        if(Thread.currentThread() != applicationThread){
            handler.post(runnable);
        }else{
            runnable.run();
        }
    }
    
    @Override
    public void queueLater(Runnable runnable, long delay)
    {
        handler.postDelayed(runnable, delay);
    }
    
    @Override
    public void cancel(Runnable runnable)
    {
        handler.removeCallbacks(runnable);
    }
    
    @Override
    public void schedule(Runnable runnable, long delay)
    {
        // This constructor turns the relative delay into an absolute time; scheduleRtc uses the
        // (runnable, time) constructor.
        AlarmRunnable alarmRunnable = new AlarmRunnable(delay, runnable);
        synchronized(alarms){
            alarms.add(alarmRunnable);
            // Only a task that becomes the earliest moves the alarm; later tasks wait until the
            // receiver re-arms.
            if(alarms.getFirst() == alarmRunnable){
                cancelAlarm();
                setAlarm(alarmRunnable);
            }
        }
    }

    @Override
    public void scheduleRtc(Runnable runnable, long timeInUnixTime) {
        AlarmRunnable alarmRunnable = new AlarmRunnable(runnable, timeInUnixTime);
        synchronized (alarms) {
            alarms.add(alarmRunnable);
            if(alarms.getFirst() == alarmRunnable){
                cancelAlarm();
                setAlarm(alarmRunnable);
            }
        }
    }
    
    @Override
    public void cancelSchedule(Runnable runnable)
    {
        synchronized(alarms){
            if(alarms.isEmpty()){
                return;
            }
            AlarmRunnable currentFirst = alarms.getFirst();
            
            for(Iterator<AlarmRunnable> i = alarms.iterator(); i.hasNext();){
                AlarmRunnable alarm = i.next();
                if(alarm.r == runnable){
                    i.remove();
                }
            }
            
            // The alarm changes only if the head was removed: it is cancelled, and set again for
            // any new head.
            if(alarms.isEmpty() || currentFirst != alarms.getFirst()){
                cancelAlarm();
                if(!alarms.isEmpty()){
                    setAlarm(alarms.getFirst());
                }
            }
        }
    }
    
    private void setAlarm(AlarmRunnable alarmRunnable)
    {
        AlarmManager alarmManager = getAlarmManager();
        if(alarmManager == null){
            return;
        }
        PendingIntent pendingIntent = generatePendingIntent();
        if(pendingIntent == null){
            return;
        }
        // The same PendingIntent is built each time, so set() replaces the one pending alarm and
        // cancelAlarm() can find it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmRunnable.time, pendingIntent);
    }
    
    private void cancelAlarm()
    {
        AlarmManager alarmManager = getAlarmManager();
        if(alarmManager == null){
            return;
        }
        PendingIntent pendingIntent = generatePendingIntent();
        if(pendingIntent == null){
            return;
        }
        alarmManager.cancel(pendingIntent);
    }
    
    private AlarmManager getAlarmManager()
    {
        return context != null ?
                ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE))
              : null;
    }
    
    /**
     * The random suffix keeps this instance's alarm broadcasts apart from those of other
     * instances.
     */
    private final String alarmIntent = TAG + ".Alarm." + UUID.randomUUID().toString();
    
    private PendingIntent generatePendingIntent()
    {        
        return context == null ? null : 
            PendingIntent.getBroadcast(
                    context, 
                    0, 
                    new Intent(alarmIntent), 
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // One time read for the whole pass: with tasks at 100, 200 and 900 and the time 250,
            // the first two run and the alarm is re-armed for 900.
            long currentTime = System.currentTimeMillis(); 
            while(true){
                AlarmRunnable alarmRunnable;
                synchronized(alarms){
                    if(alarms.isEmpty()){
                        break;
                    }
                    alarmRunnable = alarms.getFirst();
                    if(currentTime < alarmRunnable.time){
                        setAlarm(alarmRunnable);
                        break;
                    }
                    alarms.removeFirst();
                }
                
                // Runs outside the alarms lock, so the task may schedule or cancel other tasks
                // while it runs.
                alarmRunnable.r.run();
            }
        }
    };
    
    /**
     * compareTo never returns 0, so tasks with equal times are all kept, newer ones after older
     * ones.
     */
    static class AlarmRunnable implements Comparable 
    {
        public final long time;
        public final Runnable r;
        
        public AlarmRunnable(long delay, Runnable r) {
            time = System.currentTimeMillis() + delay;
            this.r = r;
        }

        public AlarmRunnable(Runnable r, long time) {
            this.time = time;
            this.r = r;
        }
        
        @Override
        public int compareTo(Object o) {
            if(time > ((AlarmRunnable)o).time){
                return 1;
            }else{
                return (-1);
            }
        }
    }
    
    /**
     * List of scheduled alarms
     */
    private SortedLinkedList<AlarmRunnable> alarms = new SortedLinkedList<AlarmRunnable>();
    
    ///////////////
    // Pwr Manager
    ///////////////
    
   @Override
   public synchronized void enablePriorityProcessing() {
       // Only the first unmatched enable creates and acquires the wake lock; later ones only raise
       // the count.
       if(wakeLock == null && context != null){
           PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
           wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
           wakeLock.acquire();
       }
       awakeCount++;
   }

   @Override
   public synchronized void disablePriorityProcessing() {
       //Try to cover unbalanced calls.
       if(awakeCount <= 0){
           // Extra disables at a count of 0 are ignored, so the count never goes negative.
           return;
       }
       awakeCount--;
       if(awakeCount == 0 && wakeLock != null){
           wakeLock.release();
           // Dropped at zero so that the next enable creates a new lock.
           wakeLock = null;
       }
   }
}
