// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// the certificate fetch event.
package com.galvilio.ncp.web.client.auto.events.la.connectivity;

public class FetchCert {
    public boolean hasValidCerts;
    public String caCertName;
    public int fetchAttempts;
}
