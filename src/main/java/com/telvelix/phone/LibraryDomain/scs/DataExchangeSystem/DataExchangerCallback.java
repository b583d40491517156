/*
 * This listener is enrolled through DataExchanger.enrollOnChange, and Modified receives a
 * DataExchangeModified.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public interface DataExchangerCallback {
    void Modified(DataExchangeModified modification);
}
