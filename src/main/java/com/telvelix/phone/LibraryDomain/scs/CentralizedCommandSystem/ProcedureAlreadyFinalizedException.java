package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/** Thrown when a command that has already reached a final status is asked to cancel. */
public class ProcedureAlreadyFinalizedException extends Exception {
}
