package com.galvilio.mas.sdk.internal;

/**
 * Told when a MasSelector has finished choosing a MAS server (with or without connection methods).
 */
public interface MasSelectorCallback {
    void masSelectorDone();
}
