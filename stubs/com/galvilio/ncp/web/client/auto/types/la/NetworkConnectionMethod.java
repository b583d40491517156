// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// a MAS server connection method.
package com.galvilio.ncp.web.client.auto.types.la;

public class NetworkConnectionMethod {
    public String ipAddress;
    public int port;
    public EncryptionMode encryptionMode;
}
