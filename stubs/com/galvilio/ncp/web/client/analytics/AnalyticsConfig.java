// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// where analytics events are uploaded.
package com.galvilio.ncp.web.client.analytics;

import java.io.Serializable;
import java.security.InvalidParameterException;

public class AnalyticsConfig implements Serializable {
    public String uploadUrl = null;

    /**
     * @throws InvalidParameterException if no upload URL is set
     */
    public void validate() throws InvalidParameterException {
        if (uploadUrl == null || uploadUrl.isEmpty()) {
            throw new InvalidParameterException("Analytics upload URL is not set");
        }
    }
}
