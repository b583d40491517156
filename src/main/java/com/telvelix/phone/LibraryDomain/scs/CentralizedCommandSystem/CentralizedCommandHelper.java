package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/**
 * The platform side of the commands. Every invoke hands its command to InvokeNeedsProcedure, which
 * runs the procedure steps of procedure commands.
 */
public interface CentralizedCommandHelper {
    void InvokeNeedsProcedure(CentralizedCommand command);
}
