package com.galvilio.mas.sdk.config;

/**
 * How the MAS client schedules a socket's traffic. The value is the socket's vtun tag; the
 * standalone config maps each tag to its scheduler. A new socket has tag 0, the Default type.
 */
public enum MasSocketType {
    Default(0),
    Seamless(1),
    HighPrioritySeamless(2),
    ThresholdSeamless(3),
    PreferWiFi(4),
    PreferMobile(5),
    WiFiOnly(6),
    MobileOnly(7),
    Replication(8),
    HighPriorityReplication(9),
    BandwidthAggregation(10),
    BandwidthAggregationBalanced(11),
    SingleStreamAggregation(12);

    private final int value;

    MasSocketType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * @return The type with the given tag value, or null if there is none
     */
    public static MasSocketType fromInt(int value) {
        for (MasSocketType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
