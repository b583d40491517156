// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// the MAS server event.
package com.galvilio.ncp.web.client.auto.events.la.connectivity;

import java.util.List;

public class MasServer {
    public String masServerName;
    public List<String> serverIpAddrs;
    public List<String> failedServers;
    public List<String> tunnelIpAddrs;
    public List<String> tunnelDnsAddrs;
}
