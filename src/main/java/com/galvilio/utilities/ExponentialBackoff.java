package com.galvilio.utilities;

/**
 * Provides a way to perform exponential backoff.
 */
public abstract class ExponentialBackoff
{
    private final double backoffMultiplier;
    private final int startingInterval;
    private final int maxInterval;

    private boolean started = false;
    private final ScheduledRunnable runner;

    private int currentInterval;

    /**
     * Abstract constructor of the exponential backoff handler.
     *
     * @param worker An instance of the thread on which exponentialCallback should be called
     * @param startingInterval The starting interval, in seconds
     * @param backoffMultiplier How much each next delay should be multiplied
     * @param maxInterval The maximum allowed delay, in seconds
     * @throws IllegalArgumentException Thrown when given arguments are invalid
     */
    public ExponentialBackoff(ServiceWorker worker, int startingInterval, double backoffMultiplier, int maxInterval)
    throws IllegalArgumentException
    {
        if(startingInterval <= 0)
        {
            throw new IllegalArgumentException("The starting interval must be greater than 0");
        }

        // A multiplier of exactly 1 is accepted and keeps the interval fixed.
        if( backoffMultiplier < 1 )
        {
            throw new IllegalArgumentException("The backoff multiplier must be greater than 1");
        }

        if( maxInterval < startingInterval )
        {
            throw new IllegalArgumentException("The max interval must be greater than the starting interval");
        }

        this.backoffMultiplier = backoffMultiplier;
        this.startingInterval = startingInterval;
        this.maxInterval = maxInterval;
        this.currentInterval = startingInterval;

        // The interval grows before each callback. The first callback comes after
        // startingInterval, the next after startingInterval * multiplier, and so on, up to
        // maxInterval.
        runner = new ScheduledRunnable(worker)
        {
            @Override
            public void run()
            {
                // A run that fires after stop() does nothing. It also does not reschedule.
                if(!started)
                {
                    return;
                }

                if((currentInterval * backoffMultiplier) > maxInterval)
                {
                    currentInterval = maxInterval;
                }
                else
                {
                    // The compound assignment truncates the double back to int, e.g. 3 * 1.5 = 4.5
                    // becomes 4.
                    currentInterval *= backoffMultiplier;
                }

                exponentialCallback(ExponentialBackoff.this);

                // If the callback called stop(), this schedule still happens, and the next run
                // ends at the started check.
                runner.schedule(currentInterval, true);
            }
        };
    }

    /**
     * Begin exponential backoff.
     */
    synchronized public void start()
    {
        if(started)
        {
            return;
        }

        // Every start begins again from startingInterval. A second start while running is ignored.
        currentInterval = startingInterval;

        started = true;

        runner.schedule(currentInterval, true);
    }

    /**
     * Cancels all timers, to stop the backoff loop.
     */
    synchronized public void stop()
    {
        if(!started)
        {
            return;
        }

        runner.cancel();

        started = false;
    }

    /**
     * Returns the current interval length (in seconds)
     */
    public int getCurrentInterval()
    {
        // After each callback, this is the delay until the next callback.
        return currentInterval;
    }

    /**
     * This is the method that will be called (on the proper thread) each time an interval completes
     */
    abstract protected void exponentialCallback(ExponentialBackoff eb);
}
