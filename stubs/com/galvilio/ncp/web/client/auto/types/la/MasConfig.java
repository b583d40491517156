// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// the MAS configuration as reported to analytics. The fields that the SDK's AnalyticsHelpers
// convert (quality threshold, spill-over and analytics configs) hold its text form.
package com.galvilio.ncp.web.client.auto.types.la;

import java.util.List;

public class MasConfig {
    public enum MasMobileBehaviour {
        Normal, WhenWiFiPoor, OnAnyOutgoingTraffic, AlwaysOn;

        public static MasMobileBehaviour fromString(String name) {
            for (MasMobileBehaviour b : values()) {
                if (b.name().equals(name)) {
                    return b;
                }
            }
            return null;
        }
    }

    public enum MasServiceMode {
        Virtual, Vpn;

        public static MasServiceMode fromString(String name) {
            for (MasServiceMode m : values()) {
                if (m.name().equals(name)) {
                    return m;
                }
            }
            return null;
        }
    }

    public List<NetworkConnectionMethod> masConnections;
    public String masServerName;
    public int masDefaultPortNumber;
    public EncryptionMode encryptionMode;
    public String certificateUrl;
    public String cipherList;
    public SchedulerType defaultScheduler;
    public String thresholdSeamlessQualityThreshold;
    public String spillOverConfig;
    public int connectTimeout;
    public int restartDelay;
    public int masServerConnectTimeout;
    public int masServerAttemptsBeforeFail;
    public int masServerFailDuration;
    public int masConnectivityGracePeriod;
    public MasMobileBehaviour masMobileBehaviour;
    public MasServiceMode masServiceMode;
    public int trafficStatsHistoryMaxDuration;
    public boolean nativeConnectionFallbackEnabled;
    public String analyticsConfig;
}
