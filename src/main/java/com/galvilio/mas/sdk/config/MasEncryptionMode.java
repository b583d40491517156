package com.galvilio.mas.sdk.config;

/**
 * Whether the connection to a MAS server is encrypted (TLS with the device certificates) or not.
 */
public enum MasEncryptionMode {
    Unencrypted,
    Encrypted
}
