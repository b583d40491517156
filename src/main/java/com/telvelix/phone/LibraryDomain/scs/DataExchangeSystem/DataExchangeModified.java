/*
 * The change record given to callbacks. It carries the notifying exchanger together with its
 * previous and current Data, and can report whether the two are equal.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public  class DataExchangeModified
{
    private Data prev;
    private Data curr;
    private DataExchanger exchanger;

    public DataExchangeModified(DataExchanger exchanger, Data previous, Data current) {
        prev = previous;
        curr = current;
        this.exchanger = exchanger;
    }

    public DataExchanger getExchanger() {
        return exchanger;
    }

    public Data getPrev() {
        return prev;
    }

    public Data getNew() {
        return curr;
    }

    public boolean noChange()
    {
        // Uses the current Data's equals; a null current value throws NullPointerException.
        return getNew().equals(getPrev());
    }
}
