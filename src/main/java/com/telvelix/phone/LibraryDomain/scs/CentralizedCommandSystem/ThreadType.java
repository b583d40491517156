package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/** Where a procedure's tick runs: on the calling (UI) thread, or on a background thread. */
public enum ThreadType {
    NO, BACKGROUND_THREAD
}
