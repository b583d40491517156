// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// the network traffic event.
package com.galvilio.ncp.web.client.auto.events.la.network;

public class Traffic {
    public enum TrafficType { DeviceTraffic }

    public String networkType;
    public TrafficType trafficType;
    public double txMegabytesDelta;
    public double rxMegabytesDelta;
}
