package com.telvelix.phone.LibraryDomain.Utilites;

/**
 * The counter is -1 when idle and 0 or more while tracking. It starts at -1, so the open runnable
 * fires on the first start.
 */
public class ProcessCounter
{

    //---------------------------- Members Section ----------------------------

    private int myProgressFinishTrigger = -1;

    private Runnable myOpenRunnable;
    private Runnable myCloseRunnable;


    //---------------------------- Public functions Section ----------------------------

    public Runnable getOpenRunnable() {
        return myOpenRunnable;
    }

    public void setOpenRunnable(Runnable openRunnable) {
        myOpenRunnable = openRunnable;
    }

    public Runnable getCloseRunnable() {
        return myCloseRunnable;
    }

    public void setCloseRunnable(Runnable closeRunnable) {
        myCloseRunnable = closeRunnable;
    }

    public synchronized void ProcessStarted( int i)
    {
        // The first start after going idle runs the open runnable and resets the count.
        if (myProgressFinishTrigger == -1)
        {
            doOpenRunnable();
            myProgressFinishTrigger = 0; 
        }
        myProgressFinishTrigger += i;
    }

    public synchronized void ProcessFinished() {
        // Also true at 0, so a finish with nothing started drops the count to -1 and still runs
        // the close runnable.
        if( hasOpenProcesses() )
            myProgressFinishTrigger--;

        if(finishedOpenProcesses())
            doCloseRunnable();
    }

    public boolean hasOpenProcesses(){ synchronized (this){return myProgressFinishTrigger < 0 ? false : true;}}

    /**
     * destructive call, once the number of processes reaches 0, it will continue to show finished
     * call ProcessStarted() to reset it
     */
    public synchronized boolean finishedOpenProcesses(){
        if(hasOpenProcesses()){
            boolean f = false;
            if (myProgressFinishTrigger == 0){
                myProgressFinishTrigger = -1;
                f=true;
            }
            else
            {
                f = false;
            }
            return f;
        }
        else
            return true;
    }

    public synchronized int NumberOfProcesses() {
        return myProgressFinishTrigger;
    }

    /**
     * Runs on the calling thread, inside the lock when reached from ProcessStarted.
     */
    public void doOpenRunnable() {
        if (myOpenRunnable != null) {
            myOpenRunnable.run();
        }
    }

    public void doCloseRunnable() {
        if(myCloseRunnable != null)
            myCloseRunnable.run();
    }
}
