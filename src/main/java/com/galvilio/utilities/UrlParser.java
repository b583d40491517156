package com.galvilio.utilities;

/** 
 * Helper class used to parse urls in the format:
 *
 * http://example.com:1000/customers.html
 * http://example.com:1000
 * http://example.com/customers.html
 * http://example.com
 * example.com:1000 (http)
 * example.com (http)
 *
 */
public class UrlParser {

    private final String protocol;
    private final String host;
    private final int port;
    private final String path;

    /**
     * Construct a UrlParser object from a url
     * @param url
     */
    public UrlParser(String url) {
        // Without "://" the protocol defaults to http.
        int protocolIndex = url.indexOf("://");
        if (protocolIndex == -1) {
            this.protocol = "http";
        } else {
            this.protocol = url.substring(0, protocolIndex);
        }

        // Searching from protocolIndex + 1 skips the colon of "://"; with no protocol the search
        // starts at 0. "example.com:1000" gives 11.
        int portIndex = url.indexOf(':', protocolIndex + 1);
        // The search starts after "://" so that its slashes are not taken as the path.
        int pathIndex = url.indexOf('/', (protocolIndex == -1) ? 0 : (protocolIndex + 3));

        if (portIndex >= pathIndex && pathIndex >= 0) {
            // invalid port
            portIndex = -1;
        }

        if (pathIndex == -1) {
            // no path specified
            this.path = "/";
            // Setting pathIndex to the length lets the host and port substrings run to the end.
            pathIndex = url.length();
        } else {
            // Only spaces are encoded.
            this.path = url.substring(pathIndex).replace(" ", "%20");
        }

        int port = 443;
        if (portIndex == -1) {
            // no port specified - set default ports for http/https
            if (protocolIndex == -1) {
                this.host = url.substring(0, pathIndex);
            } else {
                this.host = url.substring(protocolIndex + 3, pathIndex);
            }

            if (!this.protocol.equals("https")) {
                port = 80;
            }
        } else {
            if (protocolIndex == -1) {
                this.host = url.substring(0, portIndex);
            } else {
                this.host = url.substring(protocolIndex + 3, portIndex);
            }

            try {
                port = Integer.parseInt(url.substring(portIndex + 1, pathIndex));
            } catch (NumberFormatException e) {
                if (!this.protocol.equals("https")) {
                    port = 80;
                }
            }
        }
            
        this.port = port;
    }

    /**
     * All fields are unset; toString() returns an empty string.
     */
    public UrlParser() {
        this.protocol = null;
        this.host = null;
        this.port = -1;
        this.path = null;
    }
    
    /**
     * @return returns the protocol (http, https, etc.)
     */
    public String getProtocol() {
        return this.protocol;
    }

    /**
     * @return returns the host
     */
    public String getHost() {
        return this.host;
    }

    /**
     * @return returns the port
     */
    public int getPort() {
        return this.port;
    }

    /**
     * @return returns the path
     */
    public String getPath() {
        return this.path;
    }

    /** returns a string representation of the url */
    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        if (this.protocol != null) {
            out.append(this.protocol);
            out.append("://");
        }

        if (this.host != null) {
            out.append(this.host);
        }

        // The port is printed only when it is not the default, and only for http and https.
        if (this.port != -1 && (("http".equals(this.protocol) && this.port != 80) || ("https".equals(this.protocol) && this.port != 443))) {
            out.append(":");
            out.append(this.port);
        }

        if (this.path != null) {
            out.append(this.path);
        }
        return out.toString();
    }
    
}
