package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/** Marks what a command factory hands its commands for network requests. */
public interface NetRequester {
}
