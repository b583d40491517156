package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/** NO_QUEUE: an invoke is refused while another instance of the same command class runs. */
public enum QueueStyle {
    NO_QUEUE
}
