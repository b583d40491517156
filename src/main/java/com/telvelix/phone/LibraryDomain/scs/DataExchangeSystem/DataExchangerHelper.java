/*
 * Holds a process-wide pluggable millisecond clock as a Callable. Check isMilliTime() first,
 * because getMilliTime() throws NullPointerException when no clock is set.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import java.util.concurrent.Callable;

public class DataExchangerHelper {

    private static Callable<Long> ourMilliTime;

    public static void setMilliTimer(Callable<Long> milliTime)
    {
        ourMilliTime = milliTime;
    }

    public static Long getMilliTime() throws Exception {
        try {
            return ourMilliTime.call();
        } catch (Exception e) {
            throw e;
        }
    }

    public static boolean isMilliTime()
    {
        return ourMilliTime != null;
    }
}
