package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

/**
 * A named slot of Data that tells its listeners when it changes. It is valid once data has been
 * set, until its data is cleared.
 */
public interface DataExchanger {
    Data get();
    Data getPrev();
    void set(Data data) throws Exception;
    void changed();
    void triggerCallbacks();

    DataExchangerCallback enrollOnChange(DataExchangerCallback callback);
    boolean dismissOnChange(DataExchangerCallback callback);
    boolean hasCallback(DataExchangerCallback callback);
    DataExchangerCallback enrollIfNotFound(DataExchangerCallback prevCallback, DataExchangerCallback newOnChange);
    DataExchangerCallback enrollIfNotFound(boolean triggerOnValid, DataExchangerCallback callback, DataExchangerCallback onchange);
    boolean triggerOnThisIfValid(DataExchangerCallback callBack);
    int callbackCount();

    String SysNameType();
    String SysNameSrc();

    boolean isValid();
    /** Tells every listener the current data; false (and nothing told) while invalid. */
    boolean triggerIfValid();
    /** Drops the data, so the exchanger is invalid; listeners stay enrolled. */
    void clearData();
    /** Triggers when valid, otherwise runs the runnable (which is expected to fetch the data). */
    void triggerOrInvoke(Runnable runnable);
}
