package com.galvilio.mas.sdk.config;

import java.security.InvalidParameterException;

/**
 * Settings of the Seamless scheduler. A null field is left out, so the MAS client keeps its own
 * value.
 */
public class SeamlessConfig {
    public Boolean useLinkSlowTrigger = null;
    public Boolean useGsmBitErrorRateTrigger = null;
    public Boolean useGsmSignalStrengthTrigger = null;
    public Boolean usePoorRssiTrigger = null;
    public Boolean usePoorRttTrigger = null;
    public Boolean useHighPacketLossTrigger = null;
    public Boolean useImprovedGsmBitErrorRateTrigger = null;
    public Boolean useImprovedGsmSignalStrengthTrigger = null;
    public Boolean useImprovedRssiTrigger = null;

    /** How long packets are replicated once a trigger fires, in ms. */
    public Integer packetReplicationLength = null;
    /** How often a higher-priority link is tried again, in ms. */
    public Integer retryHigherPriorityLinkInterval = null;
    /** RSSI (dBm) at or below which Wi-Fi counts as poor. */
    public Integer poorRssiThreshold = null;
    /** Round-trip time (ms) at or above which a link counts as poor. */
    public Integer poorRttThreshold = null;
    /** Packet loss (%) at or above which a link counts as lossy. */
    public Integer highPacketLossThreshold = null;

    /**
     * @throws InvalidParameterException if a duration or threshold is out of range
     */
    public void validate() throws InvalidParameterException {
        if (isNegative(packetReplicationLength) || isNegative(retryHigherPriorityLinkInterval)
                || isNegative(poorRttThreshold)) {
            throw new InvalidParameterException("SeamlessConfig durations must not be negative");
        }
        if (highPacketLossThreshold != null && (highPacketLossThreshold < 0 || highPacketLossThreshold > 100)) {
            throw new InvalidParameterException("highPacketLossThreshold must be a percentage");
        }
        if (poorRssiThreshold != null && poorRssiThreshold > 0) {
            throw new InvalidParameterException("poorRssiThreshold must be in dBm (not positive)");
        }
    }

    private static boolean isNegative(Integer value) {
        return value != null && value < 0;
    }
}
