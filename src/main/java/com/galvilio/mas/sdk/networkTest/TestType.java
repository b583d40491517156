package com.galvilio.mas.sdk.networkTest;

/**
 * The kind of network test; the MAS client measures a VoIP-like stream.
 */
public enum TestType {
    VoIP
}
