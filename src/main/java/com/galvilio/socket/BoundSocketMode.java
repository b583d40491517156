package com.galvilio.socket;

/**
 * How a bound socket reaches its interface.
 */
public enum BoundSocketMode
{
    /**
     * Only bind the socket to the interface's network (API 21+).
     */
    Normal,
    /**
     * Before API 21, also allow setting a host route over the interface, which affects every
     * socket to that host.
     */
    AllowUnsafeSetRoute
}
