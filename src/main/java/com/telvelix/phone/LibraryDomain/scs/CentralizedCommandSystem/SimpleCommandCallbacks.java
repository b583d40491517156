package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/** CommandCallbacks that ignore every notice; subclasses override the ones they need. */
public class SimpleCommandCallbacks implements CommandCallbacks {
    @Override
    public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand command) {
    }

    @Override
    public void onStatusChangeWithCode(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand command,
                                       String code, String message) {
    }
}
