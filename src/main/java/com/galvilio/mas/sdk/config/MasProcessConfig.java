package com.galvilio.mas.sdk.config;

/**
 * Class for managing MAS process-specific configs.
 */
public class MasProcessConfig
{
    /**
     * Socket type used for DNS requests initiated
     * by a process calling MAS Startup.
     * Default: null.
     */
    public MasSocketType dnsSocketType = null;

    /**
     * Flags applicable to a process (not a transport mapping) or a specific UID.
     */
    public int processFlags = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MasProcessConfig that = (MasProcessConfig) o;

        if (processFlags != that.processFlags) return false;
        // Enum identity comparison. Two null socket types are equal.
        return dnsSocketType == that.dnsSocketType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with a null type counted as 0.
        int result = dnsSocketType != null ? dnsSocketType.hashCode() : 0;
        result = 31 * result + processFlags;
        return result;
    }
}
