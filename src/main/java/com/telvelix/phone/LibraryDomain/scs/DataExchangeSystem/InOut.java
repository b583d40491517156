package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

/** Turns one value into another. */
public interface InOut<I, O> {
    O call(I in);
}
