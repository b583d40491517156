package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/** Status notices of a command (or of every command, when enrolled globally). */
public interface CommandCallbacks {
    void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand command);

    void onStatusChangeWithCode(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand command,
                                String code, String message);
}
