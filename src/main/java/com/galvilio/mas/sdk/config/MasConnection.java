package com.galvilio.mas.sdk.config;

import android.os.Build;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * Class representing a connection to the MAS server.
 */
public class MasConnection implements Serializable {
    /**
     * The IP address of the MAS server.
     */
    public final InetAddress ip;

    /**
     * The port of the MAS server.
     */
    public final int port;

    /**
     * Encryption mode for this connection.
     */
    public final MasEncryptionMode encryptionMode;

    /**
     * Constructor.
     * @param ip IP address of the MAS server.
     * @param port Port number of the MAS server.
     * @param encryptionMode Encryption mode for the connection.
     */
    public MasConnection(InetAddress ip, int port, MasEncryptionMode encryptionMode) throws IllegalArgumentException {
        // Before Lollipop (API 21), only Inet4Address is accepted, and that includes rejecting a
        // null ip because instanceof is false for null. On later versions, IPv6 and null both
        // pass. The port is never range-checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!(ip instanceof Inet4Address)) {
                throw new IllegalArgumentException("InetAddress '" + ip + "' must be an instance of Inet4Address");
            }
        }

        this.ip = ip;
        this.port = port;
        this.encryptionMode = encryptionMode;
    }

    /**
     * Constructor. Sets encryption mode to Unencrypted.
     * @param ip IP address of the MAS server.
     * @param port Port number of the MAS server.
     */
    public MasConnection(InetAddress ip, int port) throws IllegalArgumentException {
        // This check repeats the one in the other constructor, so keep the two in step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!(ip instanceof Inet4Address)) {
                throw new IllegalArgumentException("InetAddress '" + ip + "' must be an instance of Inet4Address");
            }
        }

        this.ip = ip;
        this.port = port;
        this.encryptionMode = MasEncryptionMode.Unencrypted;
    }

    @Override
    public int hashCode() {
        // Null-tolerant so that it matches equals, where two null ips are equal.
        int result = ip != null ? ip.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + (encryptionMode != null ? encryptionMode.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so a subclass instance is never equal to a
        // MasConnection.
        if (o == null || getClass() != o.getClass()) return false;

        MasConnection that = (MasConnection) o;

        if (port != that.port) return false;
        if (encryptionMode != that.encryptionMode) return false;
        return ip != null ? ip.equals(that.ip) : that.ip == null;
    }
}
