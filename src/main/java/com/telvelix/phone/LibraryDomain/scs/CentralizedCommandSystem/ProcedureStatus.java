/*
 * The statuses a command reports; listeners receive old and new ones.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public enum ProcedureStatus {
    UNPREPARED, READY, PENDING, PROGRESSING, FINISHED, CANCELLED, ERROR, FAILED, INVALID
}
