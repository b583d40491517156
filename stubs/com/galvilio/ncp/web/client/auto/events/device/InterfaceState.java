// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// the interface state event.
package com.galvilio.ncp.web.client.auto.events.device;

public class InterfaceState {
    public enum State { Enabled, Disabled }

    public String networkType;
    public String networkName;
    public State state;
}
