package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

/** A key of the DataExchangeCenter: equal keys find the same exchanger; toString is its name. */
public interface DataExchangeCenterKey {
}
