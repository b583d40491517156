/*
 * A one-method listener that receives a single value of its type parameter.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public interface Callbacker<_TYPE_> {
    void Callback(_TYPE_ value);
}
