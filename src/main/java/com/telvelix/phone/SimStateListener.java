package com.telvelix.phone;

/**
 * State of the SIM's activation.
 */
public class SimStateListener {
    /** Whether the SIM's hands-free activation (HFA) has been started. */
    public static boolean hfaStarted;
}
