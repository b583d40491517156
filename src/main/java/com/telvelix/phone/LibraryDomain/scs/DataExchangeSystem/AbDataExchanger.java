/*
 * Stores the data half of a DataExchanger and leaves changed, triggerCallbacks and the callback
 * registry to subclasses. set moves the current data into prev, stores the new data, marks the
 * exchanger valid and then calls changed. clearData also shifts data into prev, but leaves an
 * empty Data and marks it invalid.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

/**
 * Keeps the current and the previous Data of an exchanger and whether it is valid.
 */
public abstract class AbDataExchanger<_DERIVED_> implements DataExchanger {
    private Data myData;
    private Data myPrev;
    private boolean myIsValid;

    /** Null or empty data starts the exchanger invalid. */
    public AbDataExchanger(Data data) {
        myData = data == null ? new Data() : data;
        // Validity needs at least one key: a Data wrapping {} starts invalid, and one wrapping
        // {"a":1} starts valid.
        myIsValid = data != null && data.getJson().length() > 0;
    }

    @Override
    public Data get() {
        return myData;
    }

    @Override
    public Data getPrev() {
        return myPrev;
    }

    @Override
    public void set(Data data) throws Exception {
        // Prev is captured before the swap, so listeners run by changed can compare get with
        // getPrev.
        myPrev = myData;
        myData = data;
        myIsValid = true;
        changed();
    }

    @Override
    public boolean isValid() {
        return myIsValid;
    }

    @Override
    public boolean triggerIfValid() {
        if (!myIsValid) return false;
        triggerCallbacks();
        return true;
    }

    @Override
    public void clearData() {
        myPrev = myData;
        myData = new Data();
        myIsValid = false;
    }

    @Override
    public void triggerOrInvoke(Runnable runnable) {
        if (!triggerIfValid()) runnable.run();
    }
}
