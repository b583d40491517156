package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/** Lets a command ask whoever runs its procedure to pause or cancel it. */
public interface ProcedureRequestDelegate<_TYPE_> {
    void Pause();
    void Cancel();
}
