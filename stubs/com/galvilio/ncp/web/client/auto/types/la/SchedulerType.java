// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// the scheduler type, named like the SDK's MasSchedulerType.
package com.galvilio.ncp.web.client.auto.types.la;

public enum SchedulerType {
    Seamless, Replication, BandwidthAggregation,
    PreferWiFi, PreferMobile, WiFiOnly, MobileOnly,
    ThresholdSeamless, BandwidthAggregationBalanced,
    SingleStreamAggregation;

    /**
     * @return The type of that name, or null if there is none
     */
    public static SchedulerType fromString(String name) {
        for (SchedulerType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }
}
