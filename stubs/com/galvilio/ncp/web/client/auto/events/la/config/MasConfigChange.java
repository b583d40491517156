// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// the MAS configuration change event.
package com.galvilio.ncp.web.client.auto.events.la.config;

import com.galvilio.ncp.web.client.auto.types.la.MasConfig;

public class MasConfigChange {
    public MasConfig masConfig;
}
