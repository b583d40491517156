package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

/**
 * Pairs a key with its exchanger. Returned by put so callers can keep both together.
 */
public class DataExchangeCenterEntry
{
    private DataExchangeCenterKey myKey;
    private DataExchanger myData;
    private DataExchangeCenter myCenter;

    public DataExchangeCenterEntry(DataExchangeCenterKey key, DataExchanger data)
    {
        this.myKey = key;
        this.myData = data;
        this.myCenter = myCenter;
    }


    public DataExchangeCenterKey getKey() {
        return myKey;
    }

    public DataExchanger getExchanger() {
        return myData;
    }

    public DataExchangeCenter getCenter() {
        return myCenter;
    }
}
