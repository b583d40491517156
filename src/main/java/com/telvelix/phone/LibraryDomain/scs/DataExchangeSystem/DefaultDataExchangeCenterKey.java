package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

/** Wraps a plain key (a name or a UUID); equality and name are the wrapped key's. */
public class DefaultDataExchangeCenterKey<K> implements DataExchangeCenterKey {
    private final K myKey;

    public DefaultDataExchangeCenterKey(K key) {
        myKey = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DefaultDataExchangeCenterKey
                && myKey.equals(((DefaultDataExchangeCenterKey<?>) other).myKey);
    }

    @Override
    public int hashCode() {
        return myKey.hashCode();
    }

    @Override
    public String toString() {
        return myKey.toString();
    }
}
