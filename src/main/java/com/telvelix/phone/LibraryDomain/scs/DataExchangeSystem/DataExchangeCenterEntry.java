/*
 * A read-only pairing of a center key with its exchanger. The center's put methods return it so
 * callers can read back both the key that was used and the exchanger that was stored.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public class DataExchangeCenterEntry
{
    private DataExchangeCenterKey myKey;
    private DataExchanger myExchanger;
    private DataExchangeCenter myCenter;

    public DataExchangeCenterEntry(DataExchangeCenterKey key, DataExchanger exchanger)
    {
        this.myKey = key;
        this.myExchanger = exchanger;
        this.myCenter = myCenter;
    }


    public DataExchangeCenterKey getKey() {
        return myKey;
    }

    public DataExchanger getExchanger() {
        return myExchanger;
    }

    public DataExchangeCenter getCenter() {
        return myCenter;
    }
}
